/*
 * Robolectric tests of SwipeHandler, Settings, MessageHandler, CrashHandler and the profile
 * choice, each test building its own objects on the application context. Plug broadcasts go
 * through plug, which idles the main looper so that the receiver has run before the next
 * assertion. The tests that power the reader on pass explicit parameters. The profile test sets
 * make and model through ShadowBuild before each choice.
 */
package com.symevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CrashDialogThread;
import unnamed.Rate10kLeftFirstProfile;
import unnamed.SignalParameterSource;
import unnamed.Tone5000Profile;
import unnamed.Tone8000Profile;

/** The library's jobs that need no reader, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private final Context context = RuntimeEnvironment.getApplication();

	static void plug(Context context, int state) {
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// sendBroadcast only queues the delivery on the main looper; idling the looper runs the
		// receiver now, so the handler's state is already updated when plug returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void headsetPlugConnectsOncePerConnectionAndRestoresTheStream() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A low volume is set first, so that the raise to the maximum on connect and the restore
		// to 2 on disconnect can both be told apart.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		SwipeHandler handler = new SwipeHandler(context);
		ReaderLinkTest.Events events = new ReaderLinkTest.Events();
		handler.addSwipeListener(events);
		plug(context, 1);
		// A second plug-in while already connected must not raise a second connected event; the
		// final list check depends on it.
		plug(context, 1);
		assertTrue(handler.isConnected());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		plug(context, 0);
		assertFalse(handler.isConnected());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(Arrays.asList("connected", "disconnected"), events);
	}

	@Test
	public void onDestroyStoresTheParametersAndClearEnvironmentClearsTheFlags() {
		SwipeHandler handler = new SwipeHandler(context);
		handler.setReadable(true);
		handler.setWritable(true);
		plug(context, 1);
		// The parameters are frequency, channel, default signal, other signal and sample rate, in
		// the order that ReaderLinkTest.parameters prints them.
		handler.powerOn(5000, 1, (short) 0, (short) 1, 11025);
		// onDestroy stores these parameters and the two flags in preferences, and the next handler
		// reads them in its constructor.
		handler.onDestroy();
		SwipeHandler again = new SwipeHandler(context);
		assertEquals(11025, again.getSampleRate());
		assertEquals(1, again.getOtherCommandSignal());
		assertTrue(again.isReadable() && again.isWritable());
		again.clearEnvironment();
		SharedPreferences preferences = context.getSharedPreferences("symevan", Context.MODE_PRIVATE);
		// Both reads default to true, so the check passes only if clearEnvironment stored false
		// under each key; removing the keys would fail it.
		assertFalse(preferences.getBoolean("readable", true) || preferences.getBoolean("writable", true));
		// a rate above 32767 is read back whole
		preferences.edit().putInt("samplerate", 44100).commit();
		assertEquals(44100, new SwipeHandler(context).getSampleRate());
	}

	@Test
	public void messageHandlerPutsTheNewestLineFirst() {
		TextView view = new TextView(context);
		MessageHandler messages = new MessageHandler(view);
		messages.sendMessage("first");
		messages.sendMessage("second");
		// sendMessage posts to the main looper, so the text view stays unchanged until the looper
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
		String text = view.getText().toString();
		assertTrue(text, text.indexOf("second") < text.indexOf("first"));
		// Each line is two digits, a slash, two digits, a space and three colon-separated digit
		// pairs, then a colon, the message and CRLF; (?s) lets .* match across the line break
		// between the two lines.
		assertTrue(text, text.matches("(?s)\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d:second\r\n.*first\r\n"));
	}

	@Test
	public void crashDialogShowsTheTraceOnTheHandlersContext() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CrashHandler crashHandler = new CrashHandler(activity);
		// The dialog is raised from a thread of its own, so the test polls for up to 5 s until it
		// appears.
		Thread thread = new CrashDialogThread(crashHandler, "java.lang.IllegalStateException: boom");
		thread.start();
		long end = System.currentTimeMillis() + 5000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("java.lang.IllegalStateException: boom", shadowOf(dialog).getMessage().toString());
		// The dialog's context wraps the activity that was given to CrashHandler, which shows the
		// dialog is built on that activity.
		assertSame(activity, ((ContextThemeWrapper) dialog.getContext()).getBaseContext());
		// Quits any looper that runs on the dialog's thread, so that the thread can end once the
		// test is over.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread() == thread) looper.quit();
		}
	}

	@Test
	public void theProfileChosenAgreesWithHasDedicatedProfile() {
		// A Samsung GT-I9300 gets the left-first profile, whose first sample rate is 11025.
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("GT-I9300");
		assertTrue(SignalParameterSource.chooseProfile() instanceof Rate10kLeftFirstProfile);
		assertEquals(11025, SignalParameterSource.chooseProfile().getSampleRates()[0]);
		assertTrue(SignalParameterSource.hasDedicatedProfile());
		// a model name alone picks the coolpad profile
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("Coolpad 8720");
		assertTrue(SignalParameterSource.chooseProfile() instanceof Tone8000Profile);
		assertTrue(SignalParameterSource.hasDedicatedProfile());
		// A make and model that match no dedicated profile fall back to Tone5000Profile, and
		// hasDedicatedProfile reports false for them.
		ShadowBuild.setModel("A1");
		assertTrue(SignalParameterSource.chooseProfile() instanceof Tone5000Profile);
		assertFalse(SignalParameterSource.hasDedicatedProfile());
	}

	@Test
	public void settingsRefuseWhenTheReaderIsOffAndOutOfRange() {
		SwipeHandler handler = new SwipeHandler(context);
		Settings settings = new Settings(handler);
		// The handler is off before any plug-in, so all fourteen writes must return false; the
		// ORed chain fails the assertion if any one of them returns true.
		assertFalse(settings.writeVersion() || settings.writeGetSN() || settings.writeMode(Settings.TYPE_3DES)
				|| settings.writeReadMode(Settings.TRACK_1) || settings.writeDESKey("00") || settings.writeDUKPTKey("00", "00")
				|| settings.writeLock() || settings.writeSN("00") || settings.writeGetData() || settings.writeICReset()
				|| settings.writeICRandom() || settings.writeICOff() || settings.writeAPDU("00") || settings.writeAPDU(1, "00"));
		plug(context, 1);
		// read-only: powered on, with nothing to write with
		handler.powerOn(5000, 0, (short) 0, (short) 0, 8000);
		assertTrue(handler.isPowerOn());
		// 4 and 0 are refused even with the power on, while TYPE_PLAINTEXT is accepted, so the
		// refusals come from the values and not from the power state.
		assertFalse(settings.writeMode(4));
		assertFalse(settings.writeReadMode(0));
		assertTrue(settings.writeMode(Settings.TYPE_PLAINTEXT));
		// This class has no @After, so the test itself powers off to release the audio that
		// powerOn took.
		handler.powerOff();
	}

	@Test
	public void formatSNPadsWithFAndAddsTheChecksum() {
		Settings settings = new Settings(new SwipeHandler(context));
		// The digits are followed by ff padding up to 13 bytes, then their XOR and two zero bytes,
		// each byte with a trailing space: 0x12^0x34 is 0x26, and eleven ff bytes invert it to
		// 0xd9.
		assertEquals("12 34 ff ff ff ff ff ff ff ff ff ff ff d9 00 00 ", settings.formatSN("1234"));
		// a checksum below 0x10 keeps two digits
		assertEquals("0a ff ff ff ff ff ff ff ff ff ff ff ff 0a 00 00 ", settings.formatSN("0a"));
	}

	@Test
	public void writeCipherCodeRejectsBadCodes() {
		SwipeHandler handler = new SwipeHandler(context);
		String bdk = " aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd";
		// These are rejected: an empty string, null, a key load with a three-byte tail instead of
		// ten bytes, and one whose ten-byte tail ends in 01 rather than 00.
		for (String code : new String[] { "", null, "1b 02" + bdk + " 11 22 33", "1b 02" + bdk + " 11 22 33 44 55 66 77 00 00 01" }) {
			try {
				handler.writeCipherCode(code);
				fail(code);
			} catch (IllegalArgumentException expected) {
			}
		}
		// a whole key load passes the checks (nothing is sent while disconnected)
		handler.writeCipherCode("1b 02" + bdk + " 11 22 33 44 55 66 77 00 00 00");
	}

	@Test
	public void setModeTakesOnlyTheTwoModes() {
		SwipeHandler handler = new SwipeHandler(context);
		handler.setReadonly(true);
		try {
			// 3 is neither mode, so setMode throws.
			handler.setMode(3);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Choosing the IC card mode also clears the read-only flag set above.
		handler.setMode(SwipeHandler.MODE_IC_CARD);
		assertFalse(handler.isReadonly());
	}
}
