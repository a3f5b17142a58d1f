package standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the maker's server, which can't be had here: /swipeapi/common/envapi.jsp over
 * HTTPS on localhost, with a self-signed certificate that keytool makes at start and that the
 * trust store (javax.net.ssl.trustStore) is set to hold, and a plain HTTP port that serves the
 * APK it was given. Form type senv stores an environment under the posted manufacturer and
 * model, genv answers it as JSON (or an empty body), version answers the offered versionCode,
 * downloadUrl and downloadPath.
 */
public final class MakerServer {
	private static final String API = "/swipeapi/common/envapi.jsp";
	private final HttpsServer api;
	private final HttpServer files;
	private final Map<String, Map<String, String>> environments = new ConcurrentHashMap<String, Map<String, String>>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private volatile int versionCode = 0;
	private volatile String apkPath = null;
	private volatile byte[] apk = null;

	public MakerServer() throws Exception {
		File keys = File.createTempFile("maker", ".p12");
		keys.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "maker", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "standin").inheritIO().start();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			store.load(in, "standin".toCharArray());
		}
		// The phone trusts this certificate, as it would a real server's: the trust store that the
		// platform's trust manager reads holds it.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("maker", store.getCertificate("maker"));
		try (OutputStream out = new FileOutputStream(keys)) {
			trusted.store(out, "standin".toCharArray());
		}
		keys.deleteOnExit();
		System.setProperty("javax.net.ssl.trustStore", keys.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(store, "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		this.api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.api.setHttpsConfigurator(new HttpsConfigurator(tls));
		this.api.createContext(API, this::answer);
		this.api.start();
		this.files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.files.createContext("/", this::serve);
		this.files.start();
	}

	/** Points the library's "host" and "port" settings at this server. */
	public void pointAt(Context context) {
		context.getSharedPreferences("symevan", Context.MODE_PRIVATE).edit().putString("host", "localhost")
				.putInt("port", this.api.getAddress().getPort()).commit();
	}

	/** Offers an app version, and serves its APK at path. */
	public void offer(int versionCode, String path, byte[] apk) {
		this.versionCode = versionCode;
		this.apkPath = path;
		this.apk = apk;
	}

	/** The environments stored, by manufacturer and model ("manufacturer/model"). */
	public Map<String, Map<String, String>> environments() {
		return this.environments;
	}

	/** The requests answered so far, as "type manufacturer/model". */
	public List<String> requests() {
		return this.requests;
	}

	public void stop() {
		this.api.stop(0);
		this.files.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
		}
		String key = form.get("manufacturer") + "/" + form.get("model");
		String type = String.valueOf(form.get("type"));
		this.requests.add(type + " " + key);
		String answer = "";
		if (type.equals("senv")) {
			Map<String, String> environment = new HashMap<String, String>();
			for (String name : new String[] { "powerFreq", "powerChannel", "defaultSignal", "otherSignal", "sampleRate" }) {
				environment.put(name, form.get(name));
			}
			this.environments.put(key, environment);
		} else if (type.equals("genv") && this.environments.containsKey(key)) {
			Map<String, String> environment = this.environments.get(key);
			answer = String.format("{\"powerFreq\":%s,\"channel\":%s,\"defaultSignal\":%s,\"otherSignal\":%s,\"sampleRate\":%s}",
					environment.get("powerFreq"), environment.get("powerChannel"), environment.get("defaultSignal"),
					environment.get("otherSignal"), environment.get("sampleRate"));
		} else if (type.equals("version") && this.apkPath != null) {
			answer = String.format("{\"versionCode\":%d,\"downloadUrl\":\"http://127.0.0.1:%d\",\"downloadPath\":\"%s\"}",
					this.versionCode, this.files.getAddress().getPort(), this.apkPath);
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private void serve(HttpExchange exchange) throws IOException {
		if (this.apkPath == null || !this.apkPath.equals(exchange.getRequestURI().getPath())) {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, this.apk);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
