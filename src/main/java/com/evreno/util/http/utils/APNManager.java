/*
 * The static methods ask ConnectivityManager for the active network, to check whether it is
 * connected or on Wi-Fi. The instance methods read the deprecated android.net.Proxy default host
 * and port, and isWapNetwork counts a non-empty proxy host as WAP.
 */
package com.evreno.util.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态与WAP代理信息
 */
@SuppressWarnings("deprecation")
public class APNManager {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network, so both
		// static checks then return false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 设置了默认代理(WAP接入点)时为true */
	public boolean isWapNetwork() {
		String host = getProxy();
		return host != null && host.length() > 0;
	}

	public String getProxy() {
		return android.net.Proxy.getDefaultHost();
	}

	public String getProxyPort() {
		// getDefaultPort gives -1 when no proxy is set, so in that case this returns the text
		// "-1".
		return String.valueOf(android.net.Proxy.getDefaultPort());
	}
}
