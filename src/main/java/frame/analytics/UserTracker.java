// Stand-in for the analytics platform's user tracking (not rebuilt): each call only logs its event.
package frame.analytics;

import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.AppLog;

public class UserTracker {
	public static void onLogout(User user, boolean isNewUser) {
		// A null user logs user=null instead of failing.
		AppLog.d("UserTracker", "onLogout user=" + (user == null ? null : user.getUserId()) + " isNewUser=" + isNewUser);
	}
}
