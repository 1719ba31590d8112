/*
 * Static helpers for activities: a network check, a portrait lock for smaller screens, and debug
 * logging tagged with the calling file and method read from the thread's stack trace.
 */
package com.alronix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;

public class Tools {

	private static final String tool = "Tools.java";
	public static int fontSize;

	/**
	 * False when no network is active at all.
	 */
	public static boolean isOnline(Context cxt) {
		ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static void setScreenOrientasi(Activity activity) {
		setScreenOrientasi(activity, false);
	}

	/**
	 * Returns true only for a larger screen with noUI set, and false in every other case.
	 */
	public static boolean setScreenOrientasi(Activity activity, boolean noUI) {
		boolean rtn = false;
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int shorterSide;

		display.getSize(size);

		// use the shorter side of the screen
		if (size.x < size.y) {
			shorterSide = size.x;
		} else {
			shorterSide = size.y;
		}

		// A 720x1280 screen gives a shorter side of 720, so it is locked to portrait; a 1080x1920
		// screen gives 1080 and keeps its orientation.
		if (shorterSide <= 768) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
		    if (noUI)
				rtn = true;
		}

		return rtn;
	}

	public static void LogTrace(boolean bdebug, int mode) {
		if (bdebug) {
			LogTrace(bdebug, mode, "");
		}
	}

	public static void LogTrace(boolean bdebug, int mode, String msg) {
		if (bdebug) {
			String startEnd;
			// Mode 0 marks a start, 1 an end, and any other value a midpoint.
			switch (mode) {
			case 0:
				startEnd = ":START:";
				break;
			case 1:
				startEnd = ":END  :";
				break;
			default:
				startEnd = ":MID  :";
				break;
			}

			// Frame 3 is taken as the caller of LogTrace, and its file name becomes the log tag.
			String method  = Thread.currentThread().getStackTrace()[3].getMethodName();
			String tag     = Thread.currentThread().getStackTrace()[3].getFileName();

			// called through the two-argument overload: skip one more frame
			if (tag.equalsIgnoreCase(tool)) {
				method = Thread.currentThread().getStackTrace()[4].getMethodName();
				tag    = Thread.currentThread().getStackTrace()[4].getFileName();
			}

			Log.d(tag ,method + startEnd + msg);
		}
	}

}
