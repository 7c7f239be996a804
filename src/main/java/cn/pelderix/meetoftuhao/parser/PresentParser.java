/*
 * Turns server JSON answers into app beans: a user, random names, presents, the data config and
 * red-point counts. Fields are read through opt* accessors, so a missing field becomes 0, false,
 * an empty string or the default stated at the call, not an exception.
 */
package cn.pelderix.meetoftuhao.parser;

import cn.pelderix.meetoftuhao.bean.DataConfig;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.RedPointInfo;
import cn.pelderix.meetoftuhao.bean.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** 服务端应答（{"ret":0,"msg":..,...}）的解析 */
public class PresentParser {

	/** 读 "user" 对象（没有时读 json 本身），以及同层的 token / rctoken */
	public static User parseUser(JSONObject json) {
		// Accepts both an answer that wraps the user in a "user" object and a bare user object.
		JSONObject u = json.has("user") ? json.optJSONObject("user") : json;
		User user = new User(u.optLong("userId"), u.optString("nickname"), u.optString("headUrl"),
				u.optString("city"), u.optDouble("coins", 0), u.optInt("sex"), u.optInt("age"),
				u.optString("birthday"), u.optBoolean("vip"));
		// The tokens are read from the top level, not from the user object. Each is set only when
		// its key is present.
		if (json.has("token")) {
			user.setToken(json.optString("token"));
		}
		if (json.has("rctoken")) {
			user.setRcToken(json.optString("rctoken"));
		}
		return user;
	}

	public static LinkedList<String> parseRandomNames(JSONObject json) {
		LinkedList<String> names = new LinkedList<>();
		JSONArray array = json.optJSONArray("names");
		// A missing "names" array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			names.add(array.optString(i));
		}
		return names;
	}

	public static List<Present> parsePresents(JSONObject json) {
		List<Present> presents = new ArrayList<>();
		JSONArray array = json.optJSONArray("presents");
		// A missing "presents" array yields an empty list. The price is read as an int.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject p = array.optJSONObject(i);
			presents.add(new Present(p.optInt("id"), p.optString("name"), p.optString("src"), p.optInt("type"),
					p.optInt("price")));
		}
		return presents;
	}

	public static DataConfig parseDataConfig(JSONObject json) {
		JSONObject c = json.has("config") ? json.optJSONObject("config") : json;
		return new DataConfig(c.optString("agoraAppId"), c.optBoolean("liveEnabled"));
	}

	public static RedPointInfo parseRedPoint(JSONObject json) {
		// reminderChecked defaults to true when absent, while hasReminder and the counts default
		// to false and 0.
		return new RedPointInfo(json.optInt("comments"), json.optInt("likes"), json.optInt("notices"),
				json.optBoolean("hasReminder"), json.optBoolean("reminderChecked", true));
	}
}
