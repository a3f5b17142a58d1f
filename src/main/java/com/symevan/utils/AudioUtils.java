package com.symevan.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.math.BigInteger;

/**
 * The audio state that the reader needs: the stream at full volume while it is powered, the
 * power tone and the side that each track plays on. init keeps the state as it was, so that
 * release and stop can put it back.
 */
public final class AudioUtils {
	public static final int CHANNEL_LEFT = 0;
	public static final int CHANNEL_RIGHT = 1;
	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static AudioManager audioManager = null;
	private static int volume = 0;
	private static boolean speakerphoneOn = false;

	/**
	 * This must run before stop or resetStream. Until it does, stop does nothing and resetStream
	 * sets volume 0.
	 */
	public static void init(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		volume = audioManager.getStreamVolume(STREAM_TYPE);
		speakerphoneOn = audioManager.isSpeakerphoneOn();
	}

	public static void setUpStream(Context context, int stream) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Flags 0 change the volume without showing any UI.
		manager.setStreamVolume(stream, manager.getStreamMaxVolume(stream), 0);
	}

	public static void resetStream(Context context, int stream) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// This restores the volume init kept, whichever stream is passed.
		manager.setStreamVolume(stream, volume, 0);
	}

	public static void release(Context context) {
		stop(context);
	}

	// The context may be null (CrashHandler): the AudioManager that init kept is used.
	public static void stop(Context context) {
		if (audioManager == null) return;
		audioManager.setStreamVolume(STREAM_TYPE, volume, 0);
		audioManager.setSpeakerphoneOn(speakerphoneOn);
	}

	/**
	 * A full-scale sine of the frequency at that rate, interleaved when stereo. Its first half
	 * (the part that PlaybackTrack loops) holds whole periods, and the whole of it fits in
	 * PlaybackTrack's 44100-byte buffer.
	 */
	public static short[] generateTone(int frequency, int rate, boolean stereo) {
		// period is the number of samples before the sine repeats. At rate 8000 and frequency 5000
		// the gcd is 1000, so the period is 8 samples.
		int period = rate / BigInteger.valueOf(rate).gcd(BigInteger.valueOf(frequency)).intValue();
		// loop is the most whole periods that fit in 5512 samples. With period 8 it is 5512, so
		// stereo gives 22048 shorts, or 44096 bytes. The fit holds only while the period is at
		// most 5512.
		int loop = period * Math.max(1, 44100 / 8 / period);
		int channels = stereo ? 2 : 1;
		short[] samples = new short[2 * loop * channels];
		for (int i = 0; i < 2 * loop; i++) {
			// i runs across both halves, so the second half carries on the first half's phase.
			short value = (short) (Short.MAX_VALUE * Math.sin(2 * Math.PI * frequency * i / rate));
			for (int c = 0; c < channels; c++) {
				samples[i * channels + c] = value;
			}
		}
		return samples;
	}

	public static void setChannel(AudioTrack track, int channel) {
		float max = AudioTrack.getMaxVolume();
		if (channel == CHANNEL_LEFT) {
			// Full volume goes to one side and silence to the other.
			track.setStereoVolume(max, 0f);
			return;
		}
		track.setStereoVolume(0f, max);
	}
}
