/*
 * Debug logging that swaps a null tag for "" and a null message for "null", so null arguments
 * still log.
 */
package cn.pelderix.meetoftuhao.utils;

import android.util.Log;

public class AppLog {
	public static void d(String tag, String msg) {
		Log.d(tag == null ? "" : tag, msg == null ? "null" : msg);
	}
}
