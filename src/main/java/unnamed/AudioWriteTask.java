/*
 * Plays queued 16-bit sample buffers through the AudioRecorder's track on its own thread until
 * running turns false, then stops the track and sets finished so other code can see the loop has
 * ended. Each pass takes the oldest pending buffer, or the recorder's own buffer when the queue is
 * empty, writes it in chunkSize pieces and sleeps 50 ms.
 */
package unnamed;

/**
 * 这是音频写入作业类
 */
public final class AudioWriteTask implements Runnable {
	private AudioRecorder channel;

	public AudioWriteTask(AudioRecorder channel) {
		this.channel = channel;
	}
	
	public final void run() {
		short[] data = null;
		this.channel.track.play();
		
		while (this.channel.running) {
			try {
				// The emptiness check and the removal happen under the list's lock, so they act as
				// one step.
				synchronized (this.channel.pendingBuffers) {
					if (!this.channel.pendingBuffers.isEmpty()) {
						data = (short[]) this.channel.pendingBuffers.remove(0);
					}
				}
				
				// With no queued buffer, the recorder's own buffer is played again.
				if (data == null) {
					data = this.channel.buffer;
				}
				
				int i = 0;
				// Example with 10 samples and chunkSize 4: the loop writes 0–3 and 4–7 and stops
				// at i=8, and the else branch writes the last 2. With 8 samples the loop stops at
				// i=4 and the if branch writes 4–7.
				while (i + this.channel.chunkSize < data.length) {
					this.channel.track.write(data, i, this.channel.chunkSize);
					i += this.channel.chunkSize;
				}
				
				if (i + this.channel.chunkSize == data.length) {
					this.channel.track.write(data, i, this.channel.chunkSize);
				} else {
					this.channel.track.write(data, i, data.length - i);
				}
				
				// Clearing data makes the next pass check the queue again instead of replaying
				// this buffer.
				data = null;
			} catch (Exception e) {
				
			}
			
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
				
			}
		}
		
		try {
			if (this.channel.track != null) {
				this.channel.track.stop();
			}
		} catch (Exception e) {
			
		}
		
		this.channel.finished = true;
	}
}
