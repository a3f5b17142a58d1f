package com.symevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.symevan.utils.AudioUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.CardReader;
import unnamed.AudioSink;

/** The jobs that run over the audio link, with the reader stand-in plugged in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLinkTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Events events = new Events();
	private SwipeHandler handler;
	private Settings settings;

	@Before
	public void plugIn() {
		CardReader.install();
		handler = new SwipeHandler(context);
		settings = new Settings(handler);
		handler.addSwipeListener(events);
		// This plug-in raises the connected event that every later events list begins with.
		LibraryTest.plug(context, 1);
	}

	@After
	public void powerOff() {
		// An @After method runs even when the test fails, so the handler is always powered off.
		handler.powerOff();
	}

	@Test
	public void powerOnSweepsAndStartsAndPowerOffStops() {
		// With no arguments powerOn sweeps for its parameters; the first command the reader heard
		// is 01 01.
		handler.powerOn();
		assertTrue(handler.isPowerOn() && handler.detect() && handler.isWritable());
		assertTrue(events.contains("started"));
		assertEquals("01 01", CardReader.heard().get(0));
		events.clear();
		handler.powerOff();
		assertFalse(handler.isPowerOn());
		// After the list was cleared, powerOff raised exactly one event: stopped.
		assertEquals("[stopped]", events.toString());
	}

	@Test
	public void powerOnWithGivenOrDefaultParameters() throws Exception {
		handler.powerOn(2330, AudioUtils.CHANNEL_RIGHT, (short) 0, Short.MIN_VALUE, 11025);
		assertTrue(handler.isPowerOn());
		assertEquals("2330 1 0 -32768 11025", parameters());
		// The default environment is 5000, left, -32768, 32767 and 8000.
		handler.powerOnWithDefaultEnvironment();
		assertTrue(handler.isPowerOn());
		assertEquals("5000 0 -32768 32767 8000", parameters());
	}

	@Test
	public void theSweepFailsWhenNothingAnswersButOnTheFallbackMakes() {
		// With the reader unplugged nothing answers the sweep, so test fails and neither flag is
		// set.
		CardReader.setPlugged(false);
		assertFalse(handler.test());
		assertFalse(handler.isReadable() || handler.isWritable());
		// For a coolpad make, test succeeds without any answer and sets both flags, with the
		// parameters shown below.
		ShadowBuild.setManufacturer("coolpad");
		assertTrue(handler.test());
		assertTrue(handler.isReadable() && handler.isWritable());
		assertEquals("8000 0 32767 -32768 8000", parameters());
	}

	@Test
	public void commandsReachTheReaderAndItsAnswersTheListeners() throws Exception {
		handler.powerOn(5000, AudioUtils.CHANNEL_LEFT, Short.MIN_VALUE, Short.MAX_VALUE, 8000);
		String key = "00 11 22 33 44 55 66 77 88 99 aa bb cc dd ee ff";
		handler.writeCipherCode(" 01 01 ");
		// The read event holds the whole frame: kind 01, length 02, data 01 01 and check 03, where
		// 01^02^01^01 is 03. The parse event holds only the data.
		events.await("read 01 02 01 01 03");
		events.await("parse 01 01");
		assertTrue(settings.writeGetSN());
		events.await("parse 01 06");
		assertTrue(settings.writeMode(Settings.TYPE_DUKPT));
		events.await("parse 01 04");
		assertTrue(settings.writeReadMode(Settings.TRACK_BOTH));
		events.await("parse 02 08 03");
		assertTrue(settings.writeDESKey(key));
		// The parsed data starts with a count of the bytes after it: 0x11 is 17, for the 02 and
		// the 16-byte key; 1b below is 27, which adds the 10-byte tail.
		events.await("parse 11 02 " + key);
		assertTrue(settings.writeDUKPTKey(key, "11 22 33 44 55 66 77 00 00 00"));
		events.await("parse 1b 02 " + key + " 11 22 33 44 55 66 77 00 00 00");
		assertTrue(settings.writeLock());
		events.await("parse 01 05");
		assertTrue(settings.writeSN(settings.formatSN("1234")));
		events.await("parse 11 06 12 34 ff ff ff ff ff ff ff ff ff ff ff d9 00 00");
		assertTrue(settings.writeGetData());
		events.await("parse 02 07 05");
		events.clear();
		assertTrue(settings.writeVersion());
		events.await("parse 01 01");
		// One entry for each command written in this test: the cipher code and nine Settings
		// writes.
		assertEquals(10, CardReader.heard().size());
	}

	@Test
	public void icCommandsAreFramedAsSettingsBuildsThem() throws Exception {
		handler.powerOn(5000, AudioUtils.CHANNEL_LEFT, Short.MIN_VALUE, Short.MAX_VALUE, 8000);
		assertTrue(settings.writeICReset());
		events.await("parse 03 07 00 00");
		assertTrue(settings.writeICRandom());
		events.await("parse 09 07 03 00 05 00 84 00 00 08");
		assertTrue(settings.writeICOff());
		events.await("parse 03 07 01 00");
		// The trailing space adds no byte; the five APDU bytes give the length byte 05 and the
		// leading count 09.
		assertTrue(settings.writeAPDU("00 b2 01 0c 00 "));
		events.await("parse 09 07 03 00 05 00 b2 01 0c 00");
		// The number given goes in the fourth byte and the APDU length in the fifth: 00 a4 04 00
		// is four bytes, so 04, and the leading count is 08.
		assertTrue(settings.writeAPDU(2, "00 a4 04 00"));
		events.await("parse 08 07 03 02 04 00 a4 04 00");
	}

	@Test
	public void aSwipeReachesTheListenersAsAscii() throws Exception {
		handler.powerOn(5000, AudioUtils.CHANNEL_LEFT, Short.MIN_VALUE, Short.MAX_VALUE, 8000);
		// the ready frame: the recording is under way
		for (long end = System.currentTimeMillis() + 5000; !handler.isReadable(); Thread.sleep(10)) {
			assertTrue("not readable", System.currentTimeMillis() < end);
		}
		// The ASCII text %B41 arrives as the hex 25 42 34 31.
		CardReader.swipe("%B41");
		events.await("parse 25 42 34 31");
	}

	@Test
	public void readOnlySendsNothing() throws Exception {
		handler.setReadonly(true);
		handler.powerOn();
		assertTrue(handler.detect());
		assertTrue(settings.writeVersion());
		// A second powerOn with explicit parameters stays read-only too; the writes still report
		// success, but after 300 ms the reader has heard nothing.
		handler.powerOn(5000, AudioUtils.CHANNEL_LEFT, (short) 7, (short) 7, 8000);
		assertTrue(settings.writeVersion());
		Thread.sleep(300);
		assertTrue(CardReader.heard().isEmpty());
		assertFalse(handler.isWritable());
	}

	@Test
	public void aFrameWithAWrongCheckReachesNoListener() {
		// The sink is fed directly, without the audio link, at 8000 Hz with a filter of 2800.
		AudioSink sink = new AudioSink(handler, 8000, (short) 2800, "0", 6);
		sink.start();
		sink.write(CardReader.render(2, new byte[] { 0x25 }, 8000, false));
		// The frame with the wrong check is dropped before any flag is set or any listener is
		// called, so only connected is listed and readable stays false.
		assertEquals("[connected]", events.toString());
		assertFalse(handler.isReadable());
		sink.write(CardReader.render(2, new byte[] { 0x25 }, 8000, true));
		assertTrue(events.contains("parse 25"));
	}

	@Test
	public void samplesInsideTheFilterDoNotFlipTheLevel() {
		short[] frame = CardReader.render(2, "%B".getBytes(StandardCharsets.US_ASCII), 8000, true);
		for (int i = 1; i < frame.length; i += 3) {
			// Every third sample from index 1 is replaced by 2700 of the opposite sign, which lies
			// inside the 2800 filter, so write keeps the level and the frame still decodes.
			frame[i] = (short) (frame[i] > 0 ? -2700 : 2700);
		}
		AudioSink sink = new AudioSink(handler, 8000, (short) 2800, "0", 6);
		sink.start();
		sink.write(frame);
		assertTrue(events.contains("parse 25 42"));
	}

	@Test
	public void the11025HzCaptureOfA9300DecodesToo() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("GT-I9300");
		handler.powerOn();
		// The I9300 profile gives the handler 11025 Hz.
		assertEquals(11025, handler.getSampleRate());
		assertTrue(handler.detect() && handler.isWritable());
		CardReader.swipe("%B41");
		events.await("parse 25 42 34 31");
	}

	private String parameters() {
		return handler.getPowerFrequency() + " " + handler.getPowerChannel() + " " + handler.getDefaultCommandSignal()
				+ " " + handler.getOtherCommandSignal() + " " + handler.getSampleRate();
	}

	/** Every event as text. */
	static final class Events extends CopyOnWriteArrayList<String> implements SwipeListener {
		public void onDisconnected(SwipeEvent e) { add("disconnected"); }
		public void onConnected(SwipeEvent e) { add("connected"); }
		public void onStarted(SwipeEvent e) { add("started"); }
		public void onStopped(SwipeEvent e) { add("stopped"); }
		public void onReadData(SwipeEvent e) { add("read " + e.getValue()); }
		public void onParseData(SwipeEvent e) { add("parse " + e.getValue()); }

		/** Waits up to 5 s for the event. */
		void await(String event) throws InterruptedException {
			// Polls every 10 ms, and the failure message lists every event seen so far.
			long end = System.currentTimeMillis() + 5000;
			while (!contains(event)) {
				if (System.currentTimeMillis() > end) throw new AssertionError("no " + event + " in " + this);
				Thread.sleep(10);
			}
		}
	}
}
