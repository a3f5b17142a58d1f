/*
 * On devices below SDK 14, requests a garbage collection every five seconds while the given
 * PlaybackTrack is running; on SDK 14 and later it exits at once.
 */
package unnamed;

import com.symevan.SwipeHandler;
import com.symevan.utils.DeviceUtils;

/**
 * 这是内存清除线程类
 */
public final class MemoryCleanerThread extends Thread {
	private PlaybackTrack player;

	public MemoryCleanerThread(SwipeHandler handler, PlaybackTrack player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		if (DeviceUtils.getSDKVersion() >= 14) {
			return;
		}
		
		// Interrupting the sleep ends the thread through the return in the catch.
		while ((this.player != null) && (this.player.running)) {
			try {
				Thread.sleep(5000L);
				
				System.gc();
			} catch (Exception e) {
				
				return;
			}
		}
	}
}
