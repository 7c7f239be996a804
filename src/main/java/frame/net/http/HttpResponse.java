/*
 * Wraps a response body and parses it into JSON on the first getJson call, caching the object so
 * later calls return the same instance.
 */
package frame.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
	private final String body;
	private JSONObject json;

	public HttpResponse(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	/** 应答体的 JSON；读不出时为空对象 */
	public JSONObject getJson() {
		if (json == null) {
			try {
				json = body == null ? new JSONObject() : new JSONObject(body);
			} catch (JSONException e) {
				json = new JSONObject();
			}
		}
		return json;
	}
}
