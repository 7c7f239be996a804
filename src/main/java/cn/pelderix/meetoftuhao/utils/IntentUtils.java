/*
 * Helpers that start an activity by its class.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {
	/**
	 * CLEAR_TOP finishes the activities above an existing instance of cls in the task.
	 */
	public static void jumpClearTop(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// A context that is not an activity has no task to start into, so the new-task flag is
		// required there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
