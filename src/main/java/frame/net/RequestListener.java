package frame.net;

import frame.net.http.HttpResponse;

/** 应用接口的回调，在主线程调用；应答里 ret 不为 0 也走 onRequestSuccess */
public interface RequestListener {
	void onRequestSuccess(HttpResponse response, int actionId);

	/**
	 * This is called when no successful answer arrived, so no response body is available.
	 */
	void onRequestFailed(int actionId);
}
