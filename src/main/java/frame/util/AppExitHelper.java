/*
 * Keeps a static list of live activities, fed by Application lifecycle callbacks. Each activity is
 * added on create, moved to the end on every resume and removed on destroy, so the last element is
 * the most recently resumed one. topActivity reads that end, and exit finishes every tracked
 * activity not already finishing. track must run before activities are created for them to be
 * listed.
 */
package frame.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.pelderix.meetoftuhao.utils.AppLog;
import cn.pelderix.meetoftuhao.utils.CloseReason;

import java.util.ArrayList;
import java.util.List;

/** 记录存活的界面（最近恢复的在末尾），退出时全部结束 */
public class AppExitHelper {
	private static final List<Activity> activities = new ArrayList<>();

	public static void track(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Removing before adding moves an existing entry to the end instead of adding it a
				// second time.
				activities.remove(activity);
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static Activity topActivity() {
		// Null when nothing is tracked, for example before track or after every activity is
		// destroyed.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public static void exit(CloseReason reason) {
		AppLog.d("AppExitHelper", "exit " + reason + ", finishing " + activities.size() + " activities");
		// Iterating a copy keeps the loop valid even if the list changes while activities are
		// being finished.
		for (Activity activity : new ArrayList<>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
