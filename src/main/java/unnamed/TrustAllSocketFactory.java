/*
 * Supplies TLS sockets to Apache HttpClient, both fresh ones and ones layered over an existing
 * socket, from an SSLContext built on first use with DefaultTrustManager. Every socket handed back
 * has either passed StrictHostnameVerifier for the requested host or been closed. Checked
 * exceptions escape through rethrow, since these overrides declare none.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 这是一个HTTPS的SOCKET工厂类，使用DefaultTrustManager校验证书，连接后校验主机名
 */
public class TrustAllSocketFactory implements LayeredSocketFactory, SocketFactory {
	/**
	 * Built lazily by getSslContext and reused for every later socket of this instance.
	 */
	private SSLContext sslContext = null;
	
	private static SSLContext createSslContext() throws IOException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] {
				new DefaultTrustManager(null)
			}, null);
			
			return sslContext;
			
		} catch (Exception e) {
			// Any setup failure becomes an IOException carrying only the message text.
			throw new IOException(e.getMessage());
		}
	}
	
	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, 
			InetAddress localAddress, int localPort, HttpParams params) {
		
		try {
			int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);
			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			
			SSLSocket sslSock = null;
			if (sock == null) {
				sslSock = (SSLSocket) createSocket();
			} else {
				sslSock = (SSLSocket) sock;
			}
			
			// The socket is bound only when a local address or a positive port is given. With an
			// address and port -1, the port becomes 0, which lets the system pick one.
			if ((localAddress != null) || (localPort > 0)) {
				if (localPort < 0) {
					localPort = 0;
				}
				
				InetSocketAddress localSocketAddress = new InetSocketAddress(localAddress, localPort);
				sslSock.bind(localSocketAddress);
			}
			
			// A connTimeout of 0 waits with no limit; soTimeout then limits each later read.
			sslSock.connect(remoteAddress, connTimeout);
			sslSock.setSoTimeout(soTimeout);
			
			// The host check runs after connecting, so the peer's certificate can be examined.
			return verifyHost(host, sslSock);
			
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public Socket createSocket() {
		try {
			return getSslContext().getSocketFactory().createSocket();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		// Always true, since every socket from this factory is TLS.
		return true;
	}

	@Override
	public Socket createSocket(Socket sock, String host, int port, boolean autoClose) {
		try {
			// Wraps an already connected socket, such as a proxy tunnel, in TLS and checks the
			// host the same way.
			return verifyHost(host, (SSLSocket) getSslContext().getSocketFactory().createSocket(sock, host, port, autoClose));
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * 证书必须写明所连的主机，否则关闭连接
	 */
	private static Socket verifyHost(String host, SSLSocket sslSock) throws IOException {
		try {
			// On a mismatch the socket is closed before the exception leaves, so no unverified
			// connection is returned.
			new StrictHostnameVerifier().verify(host, sslSock);
			return sslSock;
		} catch (IOException e) {
			sslSock.close();
			throw e;
		}
	}

	@Override
	public boolean equals(Object object) {
        // Any two instances compare equal and share one hash code, since they hold nothing of
        // their own besides the cached context.
        if ((object != null) && object.getClass().equals(TrustAllSocketFactory.class)) {
            return true;
        }
        
        return false;
    }
	
    @Override
    public int hashCode() {
        return TrustAllSocketFactory.class.hashCode();
    }

	/**
	 * 不声明受检异常而原样重新抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so the compiler asks for no throws
		// clause, while the erased cast throws the original Throwable unchanged. The method never
		// returns; writing "throw rethrow(t)" only tells the compiler that the path ends.
		throw (T) thrown;
	}
}
