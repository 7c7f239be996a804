/*
 * Process-wide state and start-up for the app. Static fields hold the logged-in user, device info,
 * the last data config and the red-point counts. onCreate prepares preferences, activity tracking
 * and plugins, reads display and device info, then restores a saved user. When a user is found, it
 * sets the session token, connects the IM client and asks Receiver to fetch red points and the
 * data config. save, loginOut and refreshCurrentBalance keep the stored JSON, the session and the
 * static user in step.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pelderix.meetoftuhao.bean.DataConfig;
import cn.pelderix.meetoftuhao.bean.RedPointInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;

import com.cysaro.host.utils.HostCommUtils;

import frame.analytics.service.MyBackService;
import frame.net.RequestListener;
import frame.net.http.HttpResponse;
import frame.prefs.PrefsUtil;
import frame.util.AppExitHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class MyApplication extends Application {
	private static final String TAG = "MyApplication";
	private static final String KEY_USER = "user_json";

	/**
	 * Set in onCreate before restoreUser, which sends its broadcasts through it.
	 */
	private static MyApplication instance;

	/**
	 * Filled in onCreate; ApiRequests reads it when it builds activation requests.
	 */
	public static PhoneInfo phoneInfo = new PhoneInfo();
	public static User user;
	public static User editUser;
	public static boolean isNewUser;
	public static boolean mIsCheckPlugin = true;
	/**
	 * Starts as an empty bean so readers get defaults before the first fetch. Receiver replaces
	 * it.
	 */
	public static DataConfig dataConfig = new DataConfig();
	public static RedPointInfo redPointNews = new RedPointInfo();
	public static Class<?> returnClassAfterPay;

	public static class PhoneInfo {
		public String deviceId;
		public String subscriberId;
		public String serial;
		public String imei;
		public int screenWidth;
		public int screenHeight;
		/**
		 * Stays 1 until onCreate reads the real display density.
		 */
		private float density = 1f;

		public int dpToPx(int dp) {
			// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes
			// 28 px.
			return (int) (dp * density + 0.5f);
		}
	}

	/**
	 * Shared by the activation uploads. It only logs the response body or the failure.
	 */
	private static final RequestListener LOG_LISTENER = new RequestListener() {
		@Override
		public void onRequestSuccess(HttpResponse response, int actionId) {
			AppLog.d(TAG, actionId + " -> " + response.getBody());
		}

		@Override
		public void onRequestFailed(int actionId) {
			AppLog.d(TAG, actionId + " failed");
		}
	};

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters: instance and preferences must be ready before restoreUser, which reads
		// the saved user and sends broadcasts through instance.
		instance = this;
		PrefsUtil.init(this);
		AppExitHelper.track(this);
		PluginManager.getInstance().init(this);
		initPhoneInfo();
		restoreUser();
	}

	private void initPhoneInfo() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		phoneInfo.screenWidth = dm.widthPixels;
		phoneInfo.screenHeight = dm.heightPixels;
		phoneInfo.density = dm.density;
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// imei stores the Android ID, or an empty string when the platform returns null.
		phoneInfo.imei = androidId == null ? "" : androidId;
	}

	private static void restoreUser() {
		String json = PrefsUtil.getString(KEY_USER, null);
		// No saved user, whether null or empty, means logged out, and nothing further is started.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			user = PresentParser.parseUser(new JSONObject(json));
		} catch (JSONException e) {
			AppLog.d(TAG, "saved user unreadable: " + e.getMessage());
			return;
		}
		// The session token is set before the IM connect and the two fetches start.
		HostCommUtils.getInstance().setSession(user.getToken());
		connect();
		// Explicit intents deliver straight to Receiver, which loads the red points and data
		// config in the background.
		instance.sendBroadcast(new Intent(instance, Receiver.class).setAction("startNewsService"));
		instance.sendBroadcast(new Intent(instance, Receiver.class).setAction("startDataConfigService"));
	}

	public static void save() {
		// Stores the whole user as JSON, which restoreUser reads back on the next start, and
		// refreshes the session token. It needs a non-null user.
		PrefsUtil.put(KEY_USER, String.valueOf(user.toJson()));
		HostCommUtils.getInstance().setSession(user.getToken());
	}

	public static void connect() {
		// The callbacks only log the outcome.
		RongIM.connect(user.getRcToken(), new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				AppLog.d(TAG, "IM connected: " + userId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				AppLog.d(TAG, "IM connect error: " + errorCode);
			}

			@Override
			public void onTokenIncorrect() {
				AppLog.d(TAG, "IM token incorrect");
			}
		});
	}

	public static void loginOut() {
		// Disconnects IM, drops both user references, deletes the saved JSON so the next start
		// stays logged out, and clears the session.
		RongIM.getInstance().disconnect();
		user = null;
		editUser = null;
		PrefsUtil.put(KEY_USER, null);
		HostCommUtils.getInstance().setSession(null);
	}

	/** 置退出标记并回到启动页，由启动页结束所有界面 */
	public static void doClose(Context context) {
		// The flag stays in preferences until close resets it.
		PrefsUtil.putBoolean("doClose", true);
		context.startActivity(new Intent(context, LoadingActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	public static void close(Context context) {
		// Clears the flag first so the next launch does not close again, stops the background
		// service, then hands over to AppExitHelper.
		PrefsUtil.putBoolean("doClose", false);
		context.stopService(new Intent(context, MyBackService.class));
		AppExitHelper.exit(CloseReason.NORMAL);
	}

	public static String getCity() {
		return PrefsUtil.getString("jm_city", "");
	}

	public static Long getLoginUserId() {
		// Returns null when logged out, unlike getCurrentUserId below, which needs a user.
		return user == null ? null : user.getUserId();
	}

	public static Long getCurrentUserId() {
		return user.getUserId();
	}

	public static String getToken() {
		return user == null ? null : user.getToken();
	}

	public static boolean isActualVip() {
		return user != null && user.isVip();
	}

	public static void refreshCurrentBalance(Object source, double coins) {
		// Writes the new balance to the user and saves it at once, so the stored JSON keeps the
		// latest coins. A logged-in user is required.
		user.setCoins(coins);
		save();
	}

	public void uploadActivateData() {
		// 701 and 702 are the action ids that LOG_LISTENER prints with each result.
		ApiRequests.uploadActivate().request(LOG_LISTENER, 701, "uploadActivate");
	}

	public void uploadOCPAActivateData() {
		ApiRequests.uploadOCPAActivate().request(LOG_LISTENER, 702, "uploadOCPAActivate");
	}
}
