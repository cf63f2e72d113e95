package com.quasarix.ms.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Storage paths, installed packages and network state.
 */
public class Helper {

	/**
	 * The image cache directory (Universal Image Loader's disk cache), created if missing.
	 */
	public static File getCachePath(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}

	/**
	 * The directory downloaded videos and photos are saved in, created if missing.
	 */
	public static File getDownloadPath(Context context) {
		File dir = new File(context.getFilesDir(), "download");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Whether an app with this package name is installed.
	 */
	public static boolean hasPackage(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Whether the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Whether the active network is mobile data.
	 */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
