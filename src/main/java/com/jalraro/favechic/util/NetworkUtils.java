/*
 * Reports whether mobile data or Wi-Fi is connected, using ConnectivityManager's per-type network
 * info.
 */
package com.jalraro.favechic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class is used to check whether the device is connected to the internet or not
 * 
 */
public class NetworkUtils {

	public static boolean isOnline(Context ctx) {

		try {
			ConnectivityManager conMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Either type CONNECTED gives true; otherwise, either type DISCONNECTED gives false.
			// Any exception, such as a null info for a missing radio type, gives true. States such
			// as CONNECTING on both types fall through to false.
			if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState() == NetworkInfo.State.CONNECTED
					|| conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
							.getState() == NetworkInfo.State.CONNECTED) {

				return true;
			} else if (conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED
					|| conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
							.getState() == NetworkInfo.State.DISCONNECTED) {
				return false;
			}
		} catch (Exception e) {
			return true;
		}

		return false;
	}
}
