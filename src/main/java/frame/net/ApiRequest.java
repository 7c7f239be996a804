/*
 * Collects form parameters for one path, copies them into a fresh CommonParams on each send, and
 * passes it to RequestBuilder. deliver turns RESULT_OK into onRequestSuccess with the body wrapped
 * in HttpResponse and any other result code into onRequestFailed. Both return the caller's
 * actionId, so one listener can tell several requests apart. With a null listener the request is
 * still sent, and its result is only logged.
 */
package frame.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cysaro.host.utils.common.http.HttpCallback;
import com.cysaro.host.utils.common.http.HttpResult;
import com.cysaro.host.utils.common.http.RequestBuilder;
import com.cysaro.host.utils.mode.CommonParams;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.pelderix.meetoftuhao.utils.AppLog;
import frame.net.http.HttpResponse;

/**
 * 一次应用接口请求（{"ret":..,"msg":..} 应答）。公共参数（ss 等）在发送时加入；
 * tag 作为请求 id，同 tag 的请求未结束时新的请求被丢弃。
 */
public class ApiRequest {
	private static final String TAG = "ApiRequest";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String path;
	/**
	 * LinkedHashMap keeps insertion order; putting the same key again overwrites the earlier
	 * value.
	 */
	private final Map<String, String> params = new LinkedHashMap<>();

	public ApiRequest(String path) {
		this.path = path;
	}

	/** 值为 null 的参数不发送 */
	public ApiRequest put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
		return this;
	}

	public void send(Activity activity, int actionId) {
		send(activity, actionId, null);
	}

	/** 应答交给 activity（它实现 RequestListener 时） */
	public void send(Activity activity, int actionId, String tag) {
		// An activity that does not implement RequestListener gives a null listener; the request
		// still goes out.
		request(activity instanceof RequestListener ? (RequestListener) activity : null, actionId, tag);
	}

	public void request(final RequestListener listener, final int actionId, String tag) {
		CommonParams commonParams = new CommonParams();
		// The copy is made per send, so params added after a send do not affect a request already
		// sent.
		commonParams.getParamsMap().putAll(params);
		commonParams.setUrl(path);
		RequestBuilder builder = new RequestBuilder(commonParams);
		// With a null tag the builder keeps the id it chose itself.
		if (tag != null) {
			builder.setRequesterId(tag);
		}
		builder.setHttpCallback(new HttpCallback() {
			@Override
			public void onFinish(final HttpResult result) {
				// deliver runs on the main looper whatever thread onFinish is called on.
				MAIN.post(() -> deliver(listener, actionId, result));
			}
		});
		// A null return means the request was not started; no callback follows for it.
		if (builder.execute(true) == null) {
			AppLog.d(TAG, path + " (" + tag + ") already in flight, dropped");
		}
	}

	private void deliver(RequestListener listener, int actionId, HttpResult result) {
		AppLog.d(TAG, path + " -> " + result);
		if (listener == null) {
			return;
		}
		if (result.getResultCode() == HttpResult.RESULT_OK) {
			listener.onRequestSuccess(new HttpResponse(result.getResult()), actionId);
		} else {
			listener.onRequestFailed(actionId);
		}
	}
}
