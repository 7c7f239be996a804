/*
 * User profile and session tokens. The profile fields are set once in the constructor, while
 * coins, vip, token and rcToken can be updated later. toJson writes all of them into one
 * JSONObject.
 */
package cn.pelderix.meetoftuhao.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	/**
	 * Boxed type, but the constructor takes a primitive long, so this is non-null after
	 * construction.
	 */
	private Long userId;
	private String nickname;
	private String headUrl;
	private String city;
	/**
	 * Boxed, so setCoins can store null.
	 */
	private Double coins = 0d;
	private int sex;
	private int age;
	private String birthday;
	private boolean vip;
	private String token;
	/**
	 * token and rcToken start null until their setters run.
	 */
	private String rcToken;

	public User(long userId, String nickname, String headUrl, String city, double coins, int sex, int age,
			String birthday, boolean vip) {
		this.userId = userId;
		this.nickname = nickname;
		this.headUrl = headUrl;
		this.city = city;
		this.coins = coins;
		this.sex = sex;
		this.age = age;
		this.birthday = birthday;
		this.vip = vip;
	}

	public Long getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getCity() {
		return city;
	}

	public Double getCoins() {
		return coins;
	}

	public void setCoins(Double coins) {
		this.coins = coins;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRcToken() {
		return rcToken;
	}

	public void setRcToken(String rcToken) {
		this.rcToken = rcToken;
	}

	/** 与 PresentParser.parseUser 读取的字段一致 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json's put removes the key when the value is null, so an unset token or rcToken
			// is left out of the result. rcToken is written under the lower-case key "rctoken".
			json.put("userId", userId).put("nickname", nickname).put("headUrl", headUrl).put("city", city)
					.put("coins", coins).put("sex", sex).put("age", age).put("birthday", birthday).put("vip", vip)
					.put("token", token).put("rctoken", rcToken);
		} catch (JSONException e) {
			// JSONObject.put throws for a NaN or infinite number such as coins; that checked
			// exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return json;
	}
}
