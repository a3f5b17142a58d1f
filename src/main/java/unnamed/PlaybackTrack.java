/*
 * Builds a looping stereo tone for output: a static 16-bit AudioTrack filled once with
 * AudioUtils.generateTone samples and routed to one channel by AudioUtils.setChannel. PlaybackTask
 * later plays it and watches running and finished.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symevan.utils.AudioUtils;

/**
 * 这是回放音轨类
 */
public final class PlaybackTrack {
	public AudioTrack track;
	public volatile boolean running = false;
	public volatile boolean finished = false;
	private int frequency = 0;
	private int playbackRate = 0;
	private int outputChannel = AudioUtils.CHANNEL_LEFT;

	public PlaybackTrack(int frequency, int playbackRate, int outputChannel) {
		this.frequency = frequency;
		this.playbackRate = playbackRate;
		this.outputChannel = outputChannel;
		
		// In static mode the whole tone is written once below and replayed, not streamed.
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.playbackRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 44100, AudioTrack.MODE_STATIC);
		
		short[] samples = AudioUtils.generateTone(this.frequency, this.playbackRate, true);
		
		// The loop end is samples.length / 4 frames, and a count of -1 loops forever. For example,
		// 800 samples make 400 stereo frames and a loop over the first 200.
		this.track.setLoopPoints(0, samples.length / 4, -1);
		this.track.write(samples, 0, samples.length);
		
		AudioUtils.setChannel(this.track, this.outputChannel);
	}
}
