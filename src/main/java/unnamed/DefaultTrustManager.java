/*
 * Wraps the platform's default X509 trust manager and forwards every check to it. It adds one step
 * for server chains of a single certificate: that certificate's validity dates are checked first.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 这是信任管理器：服务器证书交给系统默认信任管理器校验，单个证书另外检查有效期
 */
public final class DefaultTrustManager implements X509TrustManager {
	private X509TrustManager delegate = null;
	
	public DefaultTrustManager(KeyStore ks) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing a null KeyStore makes the factory load the platform's default trust store.
		factory.init((KeyStore) null);
		TrustManager[] trustManagers = factory.getTrustManagers();
		
		// With no managers the constructor fails, so delegate is never left null after
		// construction.
		if (trustManagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		
		// The first manager is assumed to be an X509TrustManager; any other type ends in a
		// ClassCastException.
		delegate = (X509TrustManager) trustManagers[0];		
	}
	
	/**
	 * 检查客户端是否信任
	 */
	public final void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		this.delegate.checkClientTrusted(certificates, authType);
	}
	
	/**
	 * 检查服务器是否信任
	 */
	public final void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		// Only a chain of exactly one certificate gets this date check, and an expired or
		// not-yet-valid one throws before the delegate runs. Null or longer chains go straight to
		// the delegate.
		if ((certificates != null) && (certificates.length == 1)) {
			certificates[0].checkValidity();
		}
		this.delegate.checkServerTrusted(certificates, authType);
	}
	
	/**
	 * 获取被接受的颁发者
	 */
	public final X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}
}
