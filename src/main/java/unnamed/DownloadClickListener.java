/*
 * Handles the update dialog's download button by closing the dialog. If external storage is
 * mounted, it downloads the APK through VersionUtils; if not, it opens the download URL in a
 * browser.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.symevan.utils.VersionUtils;

/**
 * 这是下载安装事监听器
 */
public final class DownloadClickListener implements DialogInterface.OnClickListener {
	private final Context context;

	public DownloadClickListener(Context context) {
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        
		// Without mounted external storage there is nowhere to save the file, so the URL goes to a
		// browser instead.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent download = new Intent();
			download.setAction(Intent.ACTION_VIEW);
			download.setData(Uri.parse(VersionUtils.getDownloadUrl(VersionUtils.getDownloadPath())));
			download.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				this.context.startActivity(download);
			} catch (ActivityNotFoundException e) {
				// 没有自带浏览器时交给其他浏览器
				download.setComponent(null);
				// With the component cleared, any app that handles ACTION_VIEW may open the URL;
				// if none exists, this call's ActivityNotFoundException is not caught and leaves
				// onClick.
				this.context.startActivity(download);
			}
			
			return;
		}
		
		VersionUtils.downloadApk(this.context);
	}
}
