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
	private int sampleRate = 0;
	private int playbackRate = 0;
	private int outputChannel = AudioUtils.CHANNEL_LEFT;

	public PlaybackTrack(int signalPeriod, int pauseDuration, int outputChannel) {
		this.sampleRate = signalPeriod;
		this.playbackRate = 44100;
		this.outputChannel = outputChannel;
		
		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.playbackRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, 44100, AudioTrack.MODE_STATIC);
		
		short[] monoSamples = AudioUtils.generateTone(this.sampleRate, this.playbackRate, true);
		
		this.track.setLoopPoints(0, monoSamples.length / 4, -1);
		this.track.write(monoSamples, 0, monoSamples.length);
		
		AudioUtils.setChannel(this.track, this.outputChannel);
	}
}
