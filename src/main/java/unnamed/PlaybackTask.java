/*
 * Starts the PlaybackTrack's audio and polls its running flag every 50 ms. Once the flag turns
 * false, it stops the track and sets finished for code that waits on it.
 */
package unnamed;

/**
 * 这是回放作业类
 */
public final class PlaybackTask implements Runnable {
	private PlaybackTrack player;

	public PlaybackTask(PlaybackTrack player) {
		this.player = player;
	}
	
	public final void run() {
		this.player.track.play();
		
		while (this.player.running) {
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
				
			}
		}
		
		try {
			if (this.player.track != null) {
				this.player.track.stop();
			}
		} catch (Exception e) {
			
		}
		
		this.player.finished = true;
	}
}
