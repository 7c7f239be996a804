// Stand-in for the analytics and ad-conversion platform (not rebuilt): each call only logs its event.
package frame.analytics;

import java.util.Arrays;

import cn.pelderix.meetoftuhao.utils.AppLog;

/**
 * Holds no state; every method is static, so events can be fired from anywhere without setup or an
 * instance.
 */
public class AnalyticsTracker {
	/**
	 * All events pass through this one method, so changing the tag or log level here changes it
	 * for every event.
	 */
	private static void log(String event) {
		AppLog.d("AnalyticsTracker", event);
	}

	public static void onEventPluginInstalled() {
		log("onEventPluginInstalled");
	}

	/**
	 * onEventPluginLoginSuccess and onPluginLoginSuccess log different names, so the log shows
	 * which of the two a caller used.
	 */
	public static void onEventPluginLoginSuccess() {
		log("onEventPluginLoginSuccess");
	}

	public static void onEventPluginLoginFail() {
		log("onEventPluginLoginFail");
	}

	public static void onEventOpenNotificationSuccess() {
		log("onEventOpenNotificationSuccess");
	}

	public static void onEventShowNotificationPrompt() {
		log("onEventShowNotificationPrompt");
	}

	public static void onEventInstallPluginFile() {
		log("onEventInstallPluginFile");
	}

	public static void onEventInstallPluginFail() {
		log("onEventInstallPluginFail");
	}

	public static void trackGiftSent() {
		log("trackGiftSent");
	}

	public static void onUserSpaceOpened() {
		log("onUserSpaceOpened");
	}

	public static void onPluginLoginSuccess() {
		log("onPluginLoginSuccess");
	}

	public static void onPluginLoginFail() {
		log("onPluginLoginFail");
	}

	/**
	 * Varargs are printed with Arrays.toString; for example onEvent(3, "a", "b") logs "onEvent 3
	 * [a, b]", and with no extra arguments it logs "onEvent 3 []".
	 */
	public static void onEvent(int eventId, String... args) {
		log("onEvent " + eventId + " " + Arrays.toString(args));
	}

	public static void onPluginDownloadBegin() {
		log("onPluginDownloadBegin");
	}

	public static void onPluginInstalled() {
		log("onPluginInstalled");
	}

	public static void onPluginDownloaded() {
		log("onPluginDownloaded");
	}

	public static void onPluginInstallStart() {
		log("onPluginInstallStart");
	}

	public static void onPluginInstallFailed() {
		log("onPluginInstallFailed");
	}
}
