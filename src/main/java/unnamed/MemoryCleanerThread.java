package unnamed;

import com.symevan.SwipeHandler;
import com.symevan.utils.DeviceUtils;

/**
 * 这是内存清除线程类
 */
public final class MemoryCleanerThread extends Thread {
	private PlaybackTrack channel;

	public MemoryCleanerThread(SwipeHandler handler, PlaybackTrack channel) {
		this.channel = channel;
	}
	
	@Override
	public final void run() {
		if (DeviceUtils.getSDKVersion() >= 14) {
			return;
		}
		
		while ((this.channel != null) && (this.channel.running)) {
			try {
				Thread.sleep(5000L);
				
				System.gc();
			} catch (Exception e) {
				
				return;
			}
		}
	}
}
