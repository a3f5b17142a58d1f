package unnamed;

import com.symevan.SwipeHandler;

/**
 * 这是音频解码类: decodes the biphase frames that the reader sends. The level flips at the start
 * of every bit cell and once more in the middle of a 1; only samples beyond the filter set it.
 * A frame is a preamble of 0 bits, the sync byte 0xA5, kind, length, data and check, bytes least
 * significant bit first.
 */
public final class AudioSink {
	// cells of the preamble that fix the cell length
	private static final int PREAMBLE = 8;
	private static final int SYNC = 0xA5;
	private final SwipeHandler handler;
	private final short filter;
	private int level = 0;
	private long position = 0;
	private long lastFlip = 0;
	private double cell = 0;
	private int cells = 0;
	private boolean half = false;
	private int shift = 0;
	private int[] frame = null;
	private int count = 0;
	private int bits = 0;

	public AudioSink(SwipeHandler handler, int sampleRate, short filter, String channel, int audioSource) {
		this.handler = handler;
		this.filter = filter;
	}

	public final void start() {
		this.level = 0;
		this.position = 0;
		reset();
	}

	public final void write(short[] data) {
		for (int i = 0; i < data.length; i++) {
			// A sample inside ±filter keeps the last level. The level is 0 only until the first
			// sample beyond the filter.
			int next = data[i] > this.filter ? 1 : data[i] < -this.filter ? -1 : this.level;
			if (next != this.level) {
				// The change away from 0 has no earlier flip, so there is no length to measure.
				if (this.level != 0) flip(this.position - this.lastFlip);
				this.level = next;
				this.lastFlip = this.position;
			}
			this.position++;
		}
	}

	public final void stop() {
		reset();
	}

	public final void close() {
		reset();
	}

	private void reset() {
		this.cells = 0;
		this.half = false;
		this.shift = 0;
		this.frame = null;
	}

	// length: samples since the last flip
	private void flip(long length) {
		if (this.cells < PREAMBLE) {
			// the preamble's 0 bits: flips a cell apart
			if (this.cells > 0 && Math.abs(length - this.cell) * 4 <= this.cell) {
				// This keeps a running mean over the preamble's cells.
				this.cell = (this.cell * this.cells + length) / (this.cells + 1);
				this.cells++;
			} else {
				this.cell = length;
				this.cells = 1;
			}
			return;
		}
		// With a cell of 10, lengths under 2.5 or of 15 or more reset.
		if (length * 4 < this.cell || length * 2 >= this.cell * 3) {
			// a glitch or a gap ends the frame
			reset();
			return;
		}
		// A flip under 0.75 cell is a half cell, and two halves make a 1.
		if (length * 4 < this.cell * 3) {
			this.half = !this.half;
			if (!this.half) bit(1);
			return;
		}
		// A full cell after a single half means the halves are out of step.
		if (this.half) {
			reset();
			return;
		}
		bit(0);
	}

	private void bit(int value) {
		if (this.frame == null) {
			// Bits come least significant first, so each new bit enters at the top. The preamble's
			// 0s keep shift at 0 until the sync byte is complete.
			this.shift = (this.shift >> 1) | (value << 7);
			if (this.shift != SYNC) return;
			// The 258 bytes are kind, length, up to 255 data bytes and the check.
			this.frame = new int[258];
			this.count = 0;
			this.bits = 0;
			return;
		}
		this.frame[this.count] |= value << this.bits;
		if (++this.bits < 8) return;
		this.bits = 0;
		this.count++;
		// The length is known only once two bytes are in; the frame ends after length + 3 bytes.
		if (this.count < 2 || this.count != this.frame[1] + 3) return;
		deliver(this.frame, this.count);
		reset();
	}

	// frame: kind, length, data, check
	private void deliver(int[] frame, int count) {
		int check = 0;
		// The XOR of kind, length and data must equal the last byte. For example, 01 ^ 02 ^ 01 ^
		// 01 = 03.
		for (int i = 0; i < count - 1; i++) {
			check ^= frame[i];
		}
		if (check != frame[count - 1]) return;
		// Any frame with a good check makes the handler readable, but only kind 1 makes it
		// writable. Listeners hear only kinds 1 and 2.
		this.handler.setReadable(true);
		if (frame[0] == 1) this.handler.setWritable(true);
		if (frame[0] != 1 && frame[0] != 2) return;
		// The read event gets the whole frame including the check, and the parse event gets only
		// the data.
		this.handler.onReadData(toHex(frame, 0, count));
		this.handler.onParseData(toHex(frame, 2, count - 1));
	}

	private static String toHex(int[] bytes, int from, int to) {
		StringBuffer sBuffer = new StringBuffer();
		for (int i = from; i < to; i++) {
			if (i > from) sBuffer.append(' ');
			sBuffer.append(String.format("%02x", bytes[i]));
		}
		return sBuffer.toString();
	}
}
