package standin;

import android.media.AudioRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

import unnamed.AudioRecorder;

/**
 * Stands in for the card reader on the headset jack, a device that can't be had here. It speaks
 * the audio link of LINK.md: it hears the command frames that the phone writes to its AudioTracks
 * (through ReaderAudioTrack) and is the source of every AudioRecord, playing its own frames in
 * real time and silence between them. It sends a ready frame when a recording starts, answers
 * each command whose check is right with the command's bytes, and sends card data on swipe().
 * Unplugged, it neither hears nor sends.
 */
public final class CardReader {
	private static final int SYNC = 0xA5;
	private static final int AMPLITUDE = 12000;
	private static volatile boolean plugged = true;
	private static volatile Recording current = null;
	private static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	/** Plugs the reader in as the source of every AudioRecord made from now on. */
	public static void install() {
		plugged = true;
		current = null;
		heard.clear();
		final Map<AudioRecord, Recording> recordings = Collections.synchronizedMap(new WeakHashMap<AudioRecord, Recording>());
		ShadowAudioRecord.setSourceProvider(record -> recordings.computeIfAbsent(record, Recording::new));
	}

	public static void setPlugged(boolean value) {
		plugged = value;
	}

	/** Sends the ASCII of the track text as card data. */
	public static void swipe(String text) {
		send(2, text.getBytes(StandardCharsets.US_ASCII));
	}

	/** The commands heard so far, as hex without their check byte. */
	public static List<String> heard() {
		return new ArrayList<String>(heard);
	}

	private static void send(int kind, byte[] data) {
		Recording recording = current;
		if (!plugged || recording == null) return;
		recording.queue(kind, data);
	}

	/**
	 * Biphase samples of one frame at that rate: preamble, sync, kind, length, data and check (a
	 * wrong one unless rightCheck).
	 */
	public static short[] render(int kind, byte[] data, int rate, boolean rightCheck) {
		int[] bytes = new int[data.length + 4];
		bytes[0] = SYNC;
		bytes[1] = kind;
		bytes[2] = data.length;
		int check = kind ^ data.length;
		for (int i = 0; i < data.length; i++) {
			bytes[3 + i] = data[i] & 0xff;
			check ^= bytes[3 + i];
		}
		bytes[bytes.length - 1] = rightCheck ? check : check ^ 0xff;
		// 24 zero bits of preamble, the bytes least significant bit first, 4 zero bits after
		int[] bits = new int[24 + bytes.length * 8 + 4];
		for (int i = 0; i < bytes.length * 8; i++) {
			bits[24 + i] = (bytes[i / 8] >> (i % 8)) & 1;
		}
		double cell = rate / 1000.0;
		short[] samples = new short[(int) Math.ceil(bits.length * cell)];
		short level = AMPLITUDE;
		for (int i = 0; i < bits.length; i++) {
			int start = (int) Math.round(i * cell);
			int middle = (int) Math.round((i + 0.5) * cell);
			int end = (int) Math.round((i + 1) * cell);
			level = (short) -level;
			if (bits[i] == 1) {
				Arrays.fill(samples, start, middle, level);
				level = (short) -level;
				start = middle;
			}
			Arrays.fill(samples, start, end, level);
		}
		return samples;
	}

	/** One AudioRecord's source: the reader's frames at its rate, paced in real time. */
	private static final class Recording implements ShadowAudioRecord.AudioRecordSource {
		private final int rate;
		private final ArrayDeque<short[]> frames = new ArrayDeque<short[]>();
		private short[] playing = null;
		private int at = 0;
		private long start = 0;
		private long produced = 0;

		Recording(AudioRecord record) {
			this.rate = record.getSampleRate();
			current = this;
			// the reader powers up as the recording starts
			if (plugged) queue(0, new byte[0]);
		}

		synchronized void queue(int kind, byte[] data) {
			this.frames.add(render(kind, data, this.rate, true));
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
			if (this.start == 0) this.start = System.nanoTime();
			long due;
			// waits until 10 ms of samples are due
			while ((due = (System.nanoTime() - this.start) * this.rate / 1000000000L - this.produced) < this.rate / 100) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return 0;
				}
			}
			int count = (int) Math.min(due, size);
			synchronized (this) {
				for (int i = 0; i < count; i++) {
					data[offset + i] = next();
				}
			}
			this.produced += count;
			return count;
		}

		private short next() {
			if (this.playing == null || this.at == this.playing.length) {
				this.playing = this.frames.poll();
				this.at = 0;
				if (this.playing == null) return 0;
			}
			return this.playing[this.at++];
		}
	}

	/**
	 * Hears one AudioTrack: bytes of a start bit, 8 data bits and a stop bit, each bit a run of
	 * AudioRecorder.SAMPLES_PER_BIT equal frames; the line's idle level is a 1, the other level a
	 * 0. A command is its length byte, that many bytes and a check byte, the XOR of the others.
	 */
	static final class Ear {
		private static final int BIT = AudioRecorder.SAMPLES_PER_BIT;
		private short idle;
		private short other;
		private short last;
		private int run = 0;
		private boolean inByte = false;
		private short cellValue;
		private int cellCount;
		private int bitIndex;
		private int value;
		private final List<Integer> command = new ArrayList<Integer>();

		void hear(short[] samples, int offset, int size, int channels) {
			if (!plugged) return;
			for (int i = offset; i < offset + size; i += channels) {
				if (this.inByte) {
					inByte(samples[i]);
				} else {
					idle(samples[i]);
				}
			}
		}

		private void idle(short sample) {
			if (sample == this.last) {
				// a pause of more than a bit ends a command
				if (++this.run > BIT) this.command.clear();
				return;
			}
			// a start bit: the line held a level for a whole bit, and within a command it leaves
			// the idle level for the other one
			boolean start = this.run >= BIT && (this.command.isEmpty() || (this.last == this.idle && sample == this.other));
			if (start && this.command.isEmpty()) {
				this.idle = this.last;
				this.other = sample;
			}
			if (!start) this.command.clear();
			this.inByte = start;
			this.cellValue = sample;
			this.cellCount = 1;
			this.bitIndex = 0;
			this.value = 0;
			this.last = sample;
			this.run = 1;
		}

		private void inByte(short sample) {
			if (this.cellCount == 0 && (sample == this.idle || sample == this.other)) this.cellValue = sample;
			if (sample != this.cellValue) {
				// not a bit of this link (the power tone, noise): drop what was heard
				this.inByte = false;
				this.command.clear();
				this.last = sample;
				this.run = 1;
				return;
			}
			if (++this.cellCount < BIT) return;
			this.cellCount = 0;
			int bit = this.cellValue == this.idle ? 1 : 0;
			if (this.bitIndex >= 1 && this.bitIndex <= 8) this.value |= bit << (this.bitIndex - 1);
			if (++this.bitIndex < 10) return;
			this.inByte = false;
			this.last = this.idle;
			this.run = BIT;
			if (bit != 1) {
				// no stop bit
				this.command.clear();
				return;
			}
			this.command.add(this.value);
			if (this.command.size() != this.command.get(0) + 2) return;
			int check = 0;
			byte[] bytes = new byte[this.command.size() - 1];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) (int) this.command.get(i);
				check ^= this.command.get(i);
			}
			boolean right = check == this.command.get(bytes.length);
			this.command.clear();
			if (!right) return;
			heard.add(hex(bytes));
			send(1, bytes);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(text.length() == 0 ? "" : " ").append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}
}
