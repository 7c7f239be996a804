/*
 * Reports whether notifications are allowed for this app, using the support library's
 * compatibility check.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
