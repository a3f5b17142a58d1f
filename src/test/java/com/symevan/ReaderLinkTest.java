package com.symevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CardReader;

@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {
	private SwipeHandler handler;
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void plugIn() {
		CardReader.install();
		Application context = RuntimeEnvironment.getApplication();
		handler = new SwipeHandler(context);
		handler.addSwipeListener(new SwipeListener() {
			public void onDisconnected(SwipeEvent e) { events.add("disconnected"); }
			public void onConnected(SwipeEvent e) { events.add("connected"); }
			public void onStarted(SwipeEvent e) { events.add("started"); }
			public void onStopped(SwipeEvent e) { events.add("stopped"); }
			public void onReadData(SwipeEvent e) { events.add("read " + e.getValue()); }
			public void onParseData(SwipeEvent e) { events.add("parse " + e.getValue()); }
		});
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unplug() {
		handler.powerOff();
	}

	@Test
	public void powerOnSweepsAndStarts() {
		long t = System.currentTimeMillis();
		handler.powerOn();
		System.out.println("powerOn took " + (System.currentTimeMillis() - t) + " " + events + CardReader.heard());
		assertTrue(handler.isPowerOn());
		assertTrue(handler.detect());
		assertTrue(handler.isWritable());
	}
}
