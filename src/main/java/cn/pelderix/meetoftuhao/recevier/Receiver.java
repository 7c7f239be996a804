/*
 * Handles three broadcast actions. Two start a one-shot fetch of the data config or the red-point
 * counts. The third posts a task that raises the publish prompt one minute later. A fetch answered
 * with ret 0 stores the parsed bean in a MyApplication static field and then announces it with an
 * in-package broadcast; any other outcome is only logged. Unknown actions are ignored.
 */
package cn.pelderix.meetoftuhao.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.utils.AppLog;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.net.ApiRequest;
import frame.net.RequestListener;
import frame.net.http.HttpResponse;
import frame.prefs.PrefsUtil;

/** 注册/登录后的后台任务：运营配置、红点数据、发布约会弹窗计时 */
public class Receiver extends BroadcastReceiver {
	/**
	 * Action ids that let the shared response callback tell which parser and field apply.
	 */
	private static final int CODE_DATA_CONFIG = 901;
	private static final int CODE_RED_POINT = 902;
	private static final long PUBLISH_DIALOG_DELAY_MS = 60 * 1000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.d("Receiver", action);
		if ("startDataConfigService".equals(action)) {
			load(context, ApiRequests.getDataConfig(), CODE_DATA_CONFIG);
		} else if ("startNewsService".equals(action)) {
			load(context, ApiRequests.getRedPointNews(), CODE_RED_POINT);
		} else if ("startShowDialogTimer".equals(action)) {
			final Context app = context.getApplicationContext();
			// The delayed task runs on the main looper and holds only the application context. It
			// lives only in memory, so it is lost if the process dies within the minute.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				// The flag is written before the broadcast, so a receiver that checks it already
				// sees true.
				PrefsUtil.putBoolean("show_publish_dialog", true);
				broadcast(app, "showPublishDialog");
			}, PUBLISH_DIALOG_DELAY_MS);
		}
	}

	private void load(Context context, ApiRequest request, int code) {
		final Context app = context.getApplicationContext();
		request.request(new RequestListener() {
			@Override
			public void onRequestSuccess(HttpResponse response, int actionId) {
				JSONObject json = response.getJson();
				if (json.optInt("ret") == 0) {
					// Any action id other than CODE_DATA_CONFIG is handled as the red-point
					// request.
					if (actionId == CODE_DATA_CONFIG) {
						MyApplication.dataConfig = PresentParser.parseDataConfig(json);
						broadcast(app, "refreshDataConfigSuccess");
					} else {
						MyApplication.redPointNews = PresentParser.parseRedPoint(json);
						broadcast(app, "redPointNews");
					}
				} else {
					AppLog.d("Receiver", actionId + " ret " + json.optInt("ret") + ": " + json.optString("msg"));
				}
			}

			@Override
			public void onRequestFailed(int actionId) {
				AppLog.d("Receiver", actionId + " request failed");
			}
		}, code, "Receiver" + code);
	}

	private static void broadcast(Context context, String action) {
		// setPackage limits delivery to receivers inside this app.
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
	}
}
