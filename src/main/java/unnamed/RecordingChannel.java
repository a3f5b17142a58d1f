/*
 * Sets up mono 16-bit microphone capture at the given rate, together with the AudioSink that
 * RecordingTask feeds. The volatile flags are shared with that task, which also reads recorder,
 * bufferSize and dataSink.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.symevan.SwipeHandler;

/**
 * 这是记录声道类
 */
public final class RecordingChannel {
	public AudioRecord recorder;
	public volatile boolean running = false;
	public volatile boolean finished = false;
	public volatile boolean chunkReady = false;
	
	private int sampleRate = 0;
	int bufferSize = 0;
	public AudioSink dataSink;
	
	public RecordingChannel(SwipeHandler handler, int sampleRate, short filterSignal, String channel, int audioSource) {
		this.sampleRate = sampleRate;
		
		this.dataSink = new AudioSink(handler, this.sampleRate, filterSignal, channel, 6);
		
		this.bufferSize = 8192;
		
		try {
			int minimumBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			
			// bufferSize doubles at least once, until it exceeds the platform minimum: a minimum
			// of 4096 gives 16384, and a minimum of 20000 gives 32768.
			do {
				this.bufferSize *= 2;
			} while (this.bufferSize <= minimumBufferSize);
			
			this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
			
			if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				return;
			}
			
			// A recorder that failed to initialize is released but left in the field, and an
			// exception above can leave recorder null; RecordingTask checks both before use.
			this.recorder.release();
		} catch (Exception e) {
			
		}
	}
}
