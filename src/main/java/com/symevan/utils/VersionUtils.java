/*
 * Keeps the newest version that the server last announced in static fields and drives the update
 * steps from them. fetchVersionInfo posts the device's parameters with the imei, operator and
 * package name, and fills versionCode, downloadUrl and downloadPath from the JSON answer. The
 * other methods read those fields, so a fetch must succeed first. checkForUpdates compares
 * versionCode with the installed one and shows a dialog with Download and Cancel buttons.
 * downloadApk shows a progress dialog and hands it to a download thread, and installApk passes a
 * file to the package installer.
 */
package com.symevan.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unnamed.ApkDownloadThread;
import unnamed.DeviceConfig;
import unnamed.DismissClickListener;
import unnamed.DownloadClickListener;

/**
 * The app's updates: the newest version that the maker's server offers, the dialog that asks to
 * update, the download and the install.
 */
public final class VersionUtils {
	private static int versionCode = 0;
	private static String downloadUrl = null;
	private static String downloadPath = null;

	public static boolean fetchVersionInfo(Context context, String imei, String operator) {
		DeviceConfig config = new DeviceConfig(context);
		List params = config.buildParams("version");
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("operator", operator));
		params.add(new BasicNameValuePair("packageName", context.getPackageName()));
		String answer = config.postRequest(params);
		// With no answer, the fields keep their values from the last successful fetch and the
		// method reports false.
		if (answer == null) return false;
		try {
			JSONObject info = new JSONObject(answer);
			versionCode = info.getInt("versionCode");
			downloadUrl = info.getString("downloadUrl");
			downloadPath = info.getString("downloadPath");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getDownloadPath() {
		return downloadPath;
	}

	public static String getDownloadUrl(String path) {
		return downloadUrl + path;
	}

	public static String getApkFileName() {
		// Takes the text after the last slash, so "/files/example-1.apk" gives "example-1.apk"; a
		// path with no slash is returned whole, since lastIndexOf gives -1 and the substring
		// starts at 0.
		return downloadPath.substring(downloadPath.lastIndexOf('/') + 1);
	}

	public static void checkForUpdates(Context context) throws Exception {
		int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// Before any successful fetch versionCode is 0, so no dialog is shown, and an equal
		// version shows none either.
		if (versionCode <= installed) return;
		new AlertDialog.Builder(context).setTitle("Update")
			.setMessage("A new version is available. Update now?")
			.setPositiveButton("Download", new DownloadClickListener(context))
			.setNegativeButton("Cancel", new DismissClickListener()).create().show();
	}

	public static void downloadApk(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("Downloading");
		dialog.show();
		new ApkDownloadThread(dialog, context).start();
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Required because the context need not be an Activity, and starting an activity from a
		// non-activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
