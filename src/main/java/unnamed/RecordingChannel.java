package unnamed;

import android.media.AudioRecord;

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
	
	public RecordingChannel(SwipeHandler handler, int sampleRate, short hex, String channel, int audioSource) {
		this.sampleRate = sampleRate;
		
		this.dataSink = new AudioSink(handler, this.sampleRate, hex, channel, 6);
		
		this.bufferSize = 8192;
		
		try {
			int minimumBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, 16, 2);
			
			do {
				this.bufferSize *= 2;
			} while (this.bufferSize <= minimumBufferSize);
			
			this.recorder = new AudioRecord(1, this.sampleRate, 16, 2, this.bufferSize);
			
			if (this.recorder.getState() == 1) {
				return;
			}
			
			this.recorder.release();
		} catch (Exception e) {
			
		}
	}
}
