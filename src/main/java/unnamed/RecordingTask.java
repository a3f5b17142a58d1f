/*
 * Runs the capture loop for a RecordingChannel. While running is true it reads microphone samples
 * and passes each batch to the channel's AudioSink; afterwards it stops the recorder and then the
 * sink, and marks the channel finished.
 */
package unnamed;

import android.media.AudioRecord;

/**
 * 这是记录作业类
 */
public final class RecordingTask implements Runnable {
	private RecordingChannel channel;
	
	public RecordingTask(RecordingChannel channel) {
		this.channel = channel;
	}
	
	public final void run() {
		short[] buffer = new short[this.channel.bufferSize];
		
		// Without a usable recorder, the task reports finished at once and never starts the sink.
		if ((this.channel.recorder == null) || (this.channel.recorder.getState() != AudioRecord.STATE_INITIALIZED)) {
			this.channel.finished = true;
			this.channel.chunkReady = false;
			
			return;
		}
		
		// The sink is started before recording begins, so it is ready for the first batch.
		this.channel.dataSink.start();
		this.channel.recorder.startRecording();
		
		while (this.channel.running) {
			try {
				int read = this.channel.recorder.read(buffer, 0, buffer.length);
				
				if (read > 0) {
					// A fresh array of exactly read samples is handed on, because buffer is reused
					// by the next read.
					short[] data = new short[read];
					System.arraycopy(buffer, 0, data, 0, read);
					this.channel.dataSink.write(data);
				}
				
				// chunkReady is set after every read attempt, even one that returned no samples.
				this.channel.chunkReady = true;
			} catch (Exception e) {
				
			}
		}
		
		try {
			if (this.channel.recorder != null) {
				this.channel.recorder.stop();
			}
		} catch (Exception e) {
			
		}
		
		try {
			if (this.channel.dataSink != null) {
				this.channel.dataSink.stop();
			}
		} catch (Exception e) {
			
		}
		
		this.channel.finished = true;
		this.channel.chunkReady = false;
	}
}
