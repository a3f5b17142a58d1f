/*
 * Reads the device's make, model, SDK level and release name from android.os.Build, and its
 * ANDROID_ID from the secure settings; each getter returns the value as the platform reports it.
 */
package com.symevan.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's make, model and versions.
 */
public final class DeviceUtils {
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
