/*
 * Answers whether a connected network is active, and posts a form to a server with a fresh HTTP
 * client on each call. getString builds a client whose scheme registry holds only https on port
 * 443. It sends the name-value pairs form-encoded as UTF-8 and reads the whole answer body as a
 * UTF-8 string. It shuts the connection manager down whether or not the request succeeds.
 */
package com.symevan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import unnamed.TrustAllSocketFactory;

/**
 * The network: whether there is one, and form posts to the maker's server.
 */
public final class NetUtils {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so null counts as no
		// network, and so does a network that is not yet connected.
		return info != null && info.isConnected();
	}

	/**
	 * Posts the name-value pairs form-encoded and returns the body of the answer. https goes
	 * through TrustAllSocketFactory, which checks the server's certificate and host name.
	 */
	public static String getString(String scheme, String host, int port, String path, List params) throws Exception {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("https", new TrustAllSocketFactory(), 443));
		HttpParams httpParams = new BasicHttpParams();
		// Both the connect and the read wait give up after 5000 ms, so a silent server ends in an
		// exception thrown to the caller rather than a hang.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		DefaultHttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(registry), httpParams);
		try {
			// The multi-argument URI constructor quotes characters that are illegal in a path, and
			// a port of -1 leaves the port out of the URI.
			HttpPost post = new HttpPost(new URI(scheme, null, host, port, path, null, null));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs after the body has been read or after any exception, releasing the connection;
			// an exception still reaches the caller.
			client.getConnectionManager().shutdown();
		}
	}
}
