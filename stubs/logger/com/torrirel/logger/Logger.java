// Stand-in for the remote usage/crash logger library, which can't be had: it writes to the
// Android log instead of sending anything.
package com.torrirel.logger;

import android.util.Log;

public class Logger {
	private static final String TAG = "Logger";

	public static void sendEvent(String appName, String appVersion, String deviceInfo, String event, String message) {
		Log.i(TAG, appName + " " + appVersion + " [" + event + "] " + message);
	}

	/** Logs the crash; the thread that threw ends with it. */
	public static void sendCrash(String appName, String appVersion, String deviceInfo, Throwable t) {
		Log.e(TAG, appName + " " + appVersion + " crash on " + deviceInfo, t);
	}
}
