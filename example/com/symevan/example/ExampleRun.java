package com.symevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CardReader;
import standin.MakerServer;

/**
 * Runs SwipeActivity with the stand-ins of stubs/, doing only the host's part: it plugs the
 * reader in, swipes a card, unplugs it and prints what the app logged and the stand-ins saw. A
 * run, not a test: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		// The reader is installed before the activity is built, so it is already there when the
		// first plug event arrives.
		CardReader.install();
		MakerServer server = new MakerServer();
		server.pointAt(RuntimeEnvironment.getApplication());
		server.offer(1, "/files/example-1.apk", "an apk".getBytes());

		ActivityController<SwipeActivity> controller = Robolectric.buildActivity(SwipeActivity.class).setup();
		plug(controller, 1);
		// The thread started on connect calls powerOn and then writeVersion, so the run waits for
		// the reader to hear two commands and for the 01 01 answer in the log.
		waitFor(() -> log(controller).contains("data 01 01") && CardReader.heard().size() >= 2);
		CardReader.swipe("%B4000123412341234^EXAMPLE/CARD^2912?");
		// These are the hex ASCII codes of "%B40", the first characters of the swipe.
		waitFor(() -> log(controller).contains("data 25 42 34 30"));
		plug(controller, 0);
		// onDestroy runs before the server stops, and the app's log stays readable afterwards.
		controller.pause().stop().destroy();
		server.stop();

		System.out.println("The app's log, newest first:\n" + log(controller));
		System.out.println("Update dialog: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "none"
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		System.out.println("The reader heard: " + CardReader.heard());
		System.out.println("The server answered: " + server.requests());
	}

	private static void plug(ActivityController<SwipeActivity> controller, int state) {
		controller.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// The main looper is idled so the receiver has handled the plug before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String log(ActivityController<SwipeActivity> controller) {
		// MessageHandler's updates land on the main looper, so it is idled before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// SwipeActivity's content view holds one child, its log TextView.
		TextView view = (TextView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		return view.getText().toString();
	}

	/** Waits up to 15 s, letting the main looper run. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// On timeout this returns quietly, and the run goes on to print whatever state it reached.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
		}
	}
}
