/*
 * Runs VersionUtils.checkForUpdates on the thread of the Handler that posts it, and logs the
 * message of any exception instead of letting it escape.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.symevan.utils.VersionUtils;

/**
 * 这是升级检测任务
 */
final class UpdateCheckTask implements Runnable {
	private final Context context;

	UpdateCheckTask(VersionCheckThread thread, Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			VersionUtils.checkForUpdates(this.context);
		} catch (Exception e) {
			Log.e("VersionUtils", "On checkForUpdates " + e.getLocalizedMessage());
		}
	}
}
