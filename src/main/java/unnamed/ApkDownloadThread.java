/*
 * Downloads the APK named by VersionUtils into the root of external storage on a background
 * thread, then hands the finished file to VersionUtils.installApk. It updates the given progress
 * dialog as bytes arrive: the maximum is the server's reported content length and the progress is
 * the running byte count, so both are in bytes.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.symevan.utils.VersionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 这是APK下载线程
 */
public final class ApkDownloadThread extends Thread {
	private final ProgressDialog progressDialog;
	private final Context context;

	public ApkDownloadThread(ProgressDialog progressDialog, Context context) {
		super();
		
		this.progressDialog = progressDialog;
		this.context = context;
	}

	public final void run() {
		// The path ends with a slash so the APK file name can be appended directly.
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	    File apkFile = new File(savePath + VersionUtils.getApkFileName());

	    boolean success = false;
	    FileOutputStream fileOutputStream = null;
	    BufferedInputStream bufferedInputStream = null;
	    
	    try {
	    	URL url = new URL(VersionUtils.getDownloadUrl(VersionUtils.getDownloadPath()));
	    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    	conn.setConnectTimeout(5000);
	    	
	    	// Progress is measured in bytes, so a 3,000-byte response gives the dialog a maximum
	    	// of 3000.
	    	progressDialog.setMax(conn.getContentLength());
	    	
	    	fileOutputStream = new FileOutputStream(apkFile);
	    	bufferedInputStream = new BufferedInputStream(conn.getInputStream());
	    	
	    	byte[] buffer = new byte[1024];
	    	int count = 0;
	    	int len = -1;
	    	// A read may return fewer than 1024 bytes, and count adds the actual length: reads of
	    	// 1024, 1024 and 952 bytes move progress to 1024, 2048 and 3000.
	    	while ((len = bufferedInputStream.read(buffer)) != -1) {
	    		fileOutputStream.write(buffer, 0, len);
	    		count += len;
	    		progressDialog.setProgress(count);
	    	}
	    	
	    	fileOutputStream.flush();
	    	// success becomes true only after the whole stream has been copied and flushed; any
	    	// exception above leaves it false, so no install is attempted.
	    	success = true;
	    	
	    } catch (Exception e) {
	    	Log.e("VersionUtils", "On downloadApk", e);
		} finally {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (Exception e) {
					
				}
			}
			
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					
				}
			}
		}
	    	
	    // The dialog is dismissed whether or not the download worked, and only after both streams
	    // are closed, so installApk is given a fully written file.
	    progressDialog.dismiss();
	    		
	    if (success) {
	    	VersionUtils.installApk(context, apkFile);
	    }
	 }
}
