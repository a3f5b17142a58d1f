package unnamed;

import android.media.AudioRecord;

/**
 * 这是记录作业类
 */
public final class RecordingTask implements Runnable {
	private RecordingChannel recorder;
	
	public RecordingTask(RecordingChannel channel) {
		this.recorder = channel;
	}
	
	public final void run() {
		short[] buffer = new short[this.recorder.bufferSize];
		
		if ((this.recorder.recorder == null) || (this.recorder.recorder.getState() != AudioRecord.STATE_INITIALIZED)) {
			this.recorder.finished = true;
			this.recorder.chunkReady = false;
			
			return;
		}
		
		this.recorder.dataSink.start();
		this.recorder.recorder.startRecording();
		
		while (this.recorder.running) {
			try {
				int read = this.recorder.recorder.read(buffer, 0, buffer.length);
				
				if (read > 0) {
					short[] data = new short[read];
					System.arraycopy(buffer, 0, data, 0, read);
					this.recorder.dataSink.write(data);
				}
				
				this.recorder.chunkReady = true;
			} catch (Exception e) {
				
			}
		}
		
		try {
			if (this.recorder.recorder != null) {
				this.recorder.recorder.stop();
			}
		} catch (Exception e) {
			
		}
		
		try {
			if (this.recorder.dataSink != null) {
				this.recorder.dataSink.stop();
			}
		} catch (Exception e) {
			
		}
		
		this.recorder.finished = true;
		this.recorder.chunkReady = false;
	}
}
