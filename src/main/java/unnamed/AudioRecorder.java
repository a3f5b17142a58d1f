package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symevan.utils.AudioUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 这是命令写入类: turns command codes into the samples that AudioWriteTask plays to the reader.
 * Each byte is a start bit, 8 data bits (least significant first) and a stop bit; the stop bit,
 * a 1 and the idle line are defaultCommandSignal, the start bit and a 0 otherCommandSignal.
 */
public final class AudioRecorder {
	// samples (stereo frames) a bit lasts at 44100 Hz
	public static final int SAMPLES_PER_BIT = 20;
	// idle bits before and after a command
	private static final int IDLE_BITS = 10;
	public AudioTrack track;
	public volatile boolean running = false;
	public volatile boolean finished = false;
	public final List pendingBuffers = new ArrayList();
	public final short[] buffer;
	public final int chunkSize;
	private final short defaultCommandSignal;
	private final short otherCommandSignal;

	public AudioRecorder(int chunkSize, int sampleRate, int channel, short defaultCommandSignal, short otherCommandSignal) {
		this.chunkSize = chunkSize;
		this.defaultCommandSignal = defaultCommandSignal;
		this.otherCommandSignal = otherCommandSignal;
		this.buffer = new short[chunkSize];
		// An unused chunk plays the idle level.
		Arrays.fill(this.buffer, defaultCommandSignal);
		// The buffer holds at least one chunk of shorts, that is chunkSize * 2 bytes.
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT), chunkSize * 2);
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		AudioUtils.setChannel(this.track, channel);
	}

	/**
	 * Queues the code's hex pairs, followed by their XOR as the check byte.
	 */
	public final void writeCipher(String code) {
		String[] pairs = code.trim().split("\\s+");
		// The extra last slot starts at 0 and collects the XOR.
		int[] bytes = new int[pairs.length + 1];
		for (int i = 0; i < pairs.length; i++) {
			// A blank code or a pair that is not hex throws NumberFormatException before anything
			// is queued.
			bytes[i] = Integer.parseInt(pairs[i], 16);
			bytes[pairs.length] ^= bytes[i];
		}
		// A bit is 20 stereo frames, which is 40 shorts.
		int bit = SAMPLES_PER_BIT * 2;
		// For "01 01" there are 3 bytes, giving (30 + 20) * 40 = 2000 shorts.
		short[] samples = new short[(bytes.length * 10 + 2 * IDLE_BITS) * bit];
		Arrays.fill(samples, this.defaultCommandSignal);
		int at = IDLE_BITS * bit;
		for (int i = 0; i < bytes.length; i++) {
			// start bit 0, the data bits, stop bit 1
			int bits = (bytes[i] << 1) | 0x200;
			for (int j = 0; j < 10; j++) {
				short level = ((bits >> j) & 1) == 1 ? this.defaultCommandSignal : this.otherCommandSignal;
				Arrays.fill(samples, at, at + bit, level);
				at += bit;
			}
		}
		// Whoever takes buffers must lock this same list.
		synchronized (this.pendingBuffers) {
			this.pendingBuffers.add(samples);
		}
	}
}
