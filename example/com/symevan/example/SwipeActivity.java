package com.symevan.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.symevan.CrashHandler;
import com.symevan.MessageHandler;
import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeHandler;
import com.symevan.SwipeListener;
import com.symevan.utils.DeviceUtils;

import unnamed.VersionCheckThread;

/**
 * An app's use of the library: a log of the reader's events, the reader powered on when it is
 * plugged in, its version asked, and the app's update check.
 */
public class SwipeActivity extends Activity {
	private SwipeHandler swipeHandler;
	private Settings settings;
	private MessageHandler log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		setContentView(view);
		this.log = new MessageHandler(view);
		// This is set for every thread, the power-on thread included.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		this.swipeHandler = new SwipeHandler(this);
		// Settings sends its commands through this handler.
		this.settings = new Settings(this.swipeHandler);
		this.swipeHandler.addSwipeListener(new SwipeListener() {
			public void onConnected(SwipeEvent e) {
				log.sendMessage(e.getValue());
				// powerOn sweeps for parameters and waits on the reader: not on the main thread
				new Thread(new Runnable() {
					public void run() {
						swipeHandler.powerOn();
						settings.writeVersion();
					}
				}).start();
			}

			public void onDisconnected(SwipeEvent e) { log.sendMessage(e.getValue()); }
			public void onStarted(SwipeEvent e) { log.sendMessage(e.getValue()); }
			public void onStopped(SwipeEvent e) { log.sendMessage(e.getValue()); }
			public void onReadData(SwipeEvent e) { log.sendMessage("read " + e.getValue()); }
			public void onParseData(SwipeEvent e) { log.sendMessage("data " + e.getValue()); }
		});
		// The device ID is passed as the imei and the operator is empty. The main-looper Handler
		// lets the answer reach the UI thread.
		new VersionCheckThread(this, DeviceUtils.getDeviceId(this), "", new Handler(Looper.getMainLooper())).start();
	}

	@Override
	protected void onDestroy() {
		// The handler shuts down before the activity does; its onDestroy also stores the reader's
		// parameters.
		this.swipeHandler.onDestroy();
		super.onDestroy();
	}
}
