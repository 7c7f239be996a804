/*
 * Static helpers for the top activity's class name, sp and dp to pixel conversion, the external
 * storage check and coin formatting.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;

import java.text.DecimalFormat;

import frame.util.AppExitHelper;

public class ActivityUtils {
	public static String getTopActivityName(Context context) {
		Activity top = AppExitHelper.topActivity();
		// Returns null when no activity is tracked.
		return top == null ? null : top.getClass().getCanonicalName();
	}

	public static int sp2px(Context context, float sp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 10.6 becomes 11 and 10.4
		// becomes 10.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String formatCoins(double coins) {
		// Shows at most two decimals and drops trailing zeros, so 12.0 gives "12" and 3.5 gives
		// "3.5".
		return new DecimalFormat("0.##").format(coins);
	}
}
