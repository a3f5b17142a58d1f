/*
 * Tests the app's network jobs against a local MakerServer that is started before each test and
 * stopped after it. Before each test, the card reader is reset, the "symevan" preferences are
 * pointed at the server's HTTPS port, and the installed versionCode is set to 3. Tests cover
 * uploading and downloading a device's environment, offering, downloading and installing an
 * update, an unreachable port, and refusing an untrusted or misnamed certificate. The helpers
 * prepare the server's stored environment and offer, run a version check to completion, and click
 * dialog buttons.
 */
package com.symevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.symevan.utils.VersionUtils;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.params.BasicHttpParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.CardReader;
import standin.MakerServer;
import unnamed.DeviceConfig;
import unnamed.TrustAllSocketFactory;
import unnamed.VersionCheckThread;

/** The jobs that use the network, against the maker's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The server serves these bytes as the APK, and the install test compares the downloaded file
	 * against them.
	 */
	private final byte[] apk = "an apk".getBytes();
	private MakerServer server;

	@Before
	public void startServer() throws Exception {
		// Resets the reader's plugged state and heard commands, and makes it the source of every
		// AudioRecord created from now on.
		CardReader.install();
		server = new MakerServer();
		// Writes host "localhost" and the HTTPS port into the preferences that the code under test
		// reads.
		server.pointAt(context);
		// With version 3 installed, an offer of 4 is newer and an offer of 3 is not.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 3;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void onDestroyUploadsTheEnvironmentFound() {
		SwipeHandler handler = new SwipeHandler(context);
		handler.setUploadEnvironment(true);
		LibraryTest.plug(context, 1);
		handler.powerOn();
		assertTrue(handler.isWritable());
		handler.onDestroy();
		// Copying into a TreeMap sorts the keys, so the expected string does not depend on HashMap
		// order.
		assertEquals("{defaultSignal=-32768, otherSignal=32767, powerChannel=0, powerFreq=5000, sampleRate=8000}",
				new java.util.TreeMap<String, String>(server.environments().get(Build.MANUFACTURER + "/" + Build.MODEL)).toString());
	}

	@Test
	public void powerOnStartsWithTheDownloadedEnvironmentWithoutTheSweep() {
		// In field order: powerFreq 2330, powerChannel 1, defaultSignal 0, otherSignal -32768,
		// sampleRate 11025.
		store("2330", "1", "0", "-32768", "11025");
		SwipeHandler handler = new SwipeHandler(context);
		handler.setDownloadEnvironment(true);
		LibraryTest.plug(context, 1);
		handler.powerOn();
		assertTrue(handler.isPowerOn() && handler.isWritable());
		assertEquals(2330, handler.getPowerFrequency());
		assertEquals(11025, handler.getSampleRate());
		// The reader decoded no command with a valid check, so nothing was written to it during
		// power-on.
		assertTrue(CardReader.heard().isEmpty());
		handler.powerOff();
		// equal signals: readable, but nothing to write with
		store("2330", "1", "7", "7", "11025");
		DeviceConfig config = fetchEnvironment();
		assertTrue(config.readable);
		assertFalse(config.writable);
	}

	@Test
	public void anUpdateIsOfferedDownloadedAndInstalled() throws Exception {
		Activity activity = download(Environment.MEDIA_MOUNTED);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent install = null;
		// Polls every 10 ms for up to 5 s, because the install intent may start after download
		// returns.
		for (long end = System.currentTimeMillis() + 5000; install == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The file takes its name from the last segment of the offered path.
		assertEquals("app-4.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void withoutStorageTheBrowserOpensAndCancelDismisses() throws Exception {
		Activity activity = download(Environment.MEDIA_REMOVED);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(VersionUtils.getDownloadUrl("/files/app-4.apk"), browse.getDataString());
		assertTrue(browse.getDataString().startsWith("http://127.0.0.1:"));
		// A second check shows the offer again, so that its Cancel button can be tested.
		AlertDialog dialog = checkVersion(activity);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noDialogUnlessTheOfferIsNewer() throws Exception {
		server.offer(3, "/files/app-3.apk", apk);
		// The offer equals the installed version, so no dialog appears and checkVersion returns
		// null.
		assertNull(checkVersion(Robolectric.setupActivity(Activity.class)));
	}

	@Test
	public void aServerThatDoesNotAnswerChangesNothing() throws Exception {
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so any connection is refused.
		ServerSocket socket = new ServerSocket(0);
		context.getSharedPreferences("symevan", Context.MODE_PRIVATE).edit().putInt("port", socket.getLocalPort()).commit();
		socket.close();
		DeviceConfig config = fetchEnvironment();
		assertEquals(2330, config.powerFrequency);
		assertFalse(config.readable);
		assertFalse(VersionUtils.fetchVersionInfo(context, "imei", "operator"));
	}

	@Test
	public void aServerThatIsNotTrustedOrNotNamedByItsCertificateIsRefused() throws Exception {
		// The HTTPS port that pointAt stored.
		int port = context.getSharedPreferences("symevan", Context.MODE_PRIVATE).getInt("port", 0);
		TrustAllSocketFactory factory = new TrustAllSocketFactory();
		// the certificate names localhost, not 127.0.0.1, whether the factory connects or layers
		assertThrows(SSLException.class, () -> factory.connectSocket(null, "127.0.0.1", port, null, 0, new BasicHttpParams()));
		assertThrows(SSLException.class, () -> factory.createSocket(new Socket("127.0.0.1", port), "127.0.0.1", port, true));
		// a trust store without the server's certificate
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		fetchEnvironment();
		// The server records each request first in its handler, so an empty list means the TLS
		// handshake failed before any request arrived.
		assertTrue(server.requests().isEmpty());
	}

	/** Offers version 4, with external storage in that state, and clicks Download. */
	private Activity download(String storageState) throws Exception {
		server.offer(4, "/files/app-4.apk", apk);
		Activity activity = Robolectric.setupActivity(Activity.class);
		ShadowEnvironment.setExternalStorageState(storageState);
		// Clicks the positive button, which is Download.
		click(checkVersion(activity), AlertDialog.BUTTON_POSITIVE);
		return activity;
	}

	/** Runs a version check on the activity and returns the dialog it shows, if any. */
	private AlertDialog checkVersion(Activity activity) throws Exception {
		// Clearing earlier dialogs makes getLatestAlertDialog return null unless this check shows
		// one.
		ShadowAlertDialog.reset();
		Thread check = new VersionCheckThread(activity, "imei", "operator", new Handler(Looper.getMainLooper()));
		check.start();
		// Waits for the check to finish, then idles the main looper so that whatever it posted to
		// the handler, such as the dialog, runs.
		check.join();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A DeviceConfig that has fetched its environment from the server. */
	private DeviceConfig fetchEnvironment() {
		DeviceConfig config = new DeviceConfig(context);
		// Without this flag, fetchRemoteConfig is not expected to contact the server.
		config.downloadEnvironment = true;
		config.fetchRemoteConfig(context);
		return config;
	}

	private void store(String... values) {
		Map<String, String> environment = new HashMap<String, String>();
		// Same names and order as the server's senv fields, so values needs at least five entries.
		String[] names = { "powerFreq", "powerChannel", "defaultSignal", "otherSignal", "sampleRate" };
		for (int i = 0; i < names.length; i++) {
			environment.put(names[i], values[i]);
		}
		server.environments().put(Build.MANUFACTURER + "/" + Build.MODEL, environment);
	}
}
