/*
 * Turns headset plug broadcasts into connect and disconnect calls on the SwipeHandler it was built
 * with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symevan.SwipeHandler;

/**
 * 这是耳机插拔广播接收器
 */
public final class HeadsetPlugReceiver extends BroadcastReceiver {
	private final SwipeHandler handler;

	public HeadsetPlugReceiver(SwipeHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing state extra reads as -1, which is ignored like every value other than 0 and 1.
		int state = intent.getIntExtra("state", -1);
		if (state == 1) {
			SwipeHandler.handleConnect(this.handler);
		} else if (state == 0) {
			SwipeHandler.handleDisconnect(this.handler);
		}
	}
}
