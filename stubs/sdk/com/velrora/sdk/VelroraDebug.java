// Stand-in for the AR SDK's VelroraDebug: logs through android.util.Log.
package com.velrora.sdk;

import android.util.Log;

public class VelroraDebug {
	private static final String TAG = "Velrora";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void printStackTrace(int priority, Throwable e) {
		Log.println(priority, TAG, Log.getStackTraceString(e));
	}
}
