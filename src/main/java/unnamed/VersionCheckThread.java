/*
 * Fetches version information off the calling thread, then posts an UpdateCheckTask to the given
 * Handler so the update check runs on that Handler's thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.symevan.utils.VersionUtils;

/**
 * 这是版本检测线程
 */
public final class VersionCheckThread extends Thread {
	private final Context context;
	private final String imei;
	private final String operator;
	private final Handler handler;

	public VersionCheckThread(Context context, String imei, String operator, Handler handler) {
		super();
		
		this.context = context;
		this.imei = imei;
		this.operator = operator;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (!VersionUtils.fetchVersionInfo(this.context, this.imei, this.operator)) {
			return;
		}
		
		// The task is posted only when the fetch succeeded, the version code is positive and a
		// non-empty download path exists.
		if ((VersionUtils.getVersionCode() <= 0) || (VersionUtils.getDownloadPath() == null) || ("".equals(VersionUtils.getDownloadPath()))) {
			return;
		}
		
		this.handler.post(new UpdateCheckTask(this, this.context));
	}
}
