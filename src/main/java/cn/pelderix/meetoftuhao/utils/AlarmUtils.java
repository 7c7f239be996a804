/*
 * Schedules a repeating wake-up alarm that sends the in-package reLocation broadcast every ten
 * minutes, starting at the given wall-clock time.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** 定时发送 reLocation 广播（由 LoadingActivity 的接收器重新定位） */
public class AlarmUtils {
	private static final long INTERVAL_MS = 10 * 60 * 1000L;

	public static void startAlarm(Context context, long triggerAtMillis) {
		Intent intent = new Intent("reLocation").setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a
		// new call replaces the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, INTERVAL_MS, pi);
		AppLog.d("AlarmUtils", "reLocation alarm every " + INTERVAL_MS + " ms from " + triggerAtMillis);
	}
}
