/*
 * Reports downloads as restricted when there is no active network or the active network is not
 * connected.
 */
package com.igexin.increment.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DownloadUtil {
	//没有连上的网络时不能下载
	public static boolean isDownloadRestricted(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null || !info.isConnected();
	}
}
