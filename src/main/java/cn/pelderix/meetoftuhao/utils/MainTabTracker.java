/*
 * Keeps the main-tab usage record in preferences. clearRecords stores null under the record key,
 * and startTracking stores the current time as the start mark.
 */
package cn.pelderix.meetoftuhao.utils;

import frame.prefs.PrefsUtil;

/** 新注册用户的主页 tab 使用记录 */
public class MainTabTracker {
	public static void clearRecords() {
		PrefsUtil.put("main_tab_records", null);
		AppLog.d("MainTabTracker", "records cleared");
	}

	public static void startTracking() {
		long now = System.currentTimeMillis();
		PrefsUtil.put("main_tab_tracking_start", now);
		AppLog.d("MainTabTracker", "tracking from " + now);
	}
}
