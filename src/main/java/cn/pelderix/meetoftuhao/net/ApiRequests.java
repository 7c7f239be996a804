/*
 * Builds request objects for the app's server endpoints. Each method only sets a path and
 * parameters; sending is left to the caller through request(...). Location and device fields are
 * read when the request is built, from preferences and from MyApplication.phoneInfo.
 */
package cn.pelderix.meetoftuhao.net;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.net.ApiRequest;
import frame.prefs.PrefsUtil;

/** 应用接口（地址见服务端 app/*.do） */
public class ApiRequests {

	public static ApiRequest getServerTime() {
		return new ApiRequest("app/getServerTime.do");
	}

	public static ApiRequest getRandomName() {
		return new ApiRequest("app/getRandomName.do");
	}

	/** birthdate: yyyy-MM-dd；inviteCode 可为 null */
	public static ApiRequest oneKeyRegister(String nickname, int sex, String birthdate, String inviteCode) {
		return new ApiRequest("app/oneKeyRegister.do")
				.put("nickname", nickname)
				.put("sex", String.valueOf(sex))
				.put("birthday", birthdate)
				.put("inviteCode", inviteCode);
	}

	/** 上传定位页保存的位置 */
	public static ApiRequest uploadLocation() {
		// Sends the location values saved in preferences. Any value not yet saved goes out as an
		// empty string rather than being left out.
		return new ApiRequest("app/uploadLocation.do")
				.put("latitude", PrefsUtil.getString("jm_latitude", ""))
				.put("longitude", PrefsUtil.getString("jm_longitude", ""))
				.put("province", PrefsUtil.getString("jm_province", ""))
				.put("city", PrefsUtil.getString("jm_city", ""))
				.put("district", PrefsUtil.getString("jm_district", ""));
	}

	public static ApiRequest uploadActivate() {
		return withPhoneInfo(new ApiRequest("app/uploadActivate.do"));
	}

	public static ApiRequest uploadOCPAActivate() {
		return withPhoneInfo(new ApiRequest("app/uploadOCPAActivate.do"));
	}

	public static ApiRequest getDataConfig() {
		return new ApiRequest("app/dataConfig.do");
	}

	public static ApiRequest getRedPointNews() {
		return new ApiRequest("app/redPointNews.do");
	}

	/**
	 * Adds the device fields as they currently stand in MyApplication.phoneInfo. Its imei field
	 * holds the Android ID read at app start.
	 */
	private static ApiRequest withPhoneInfo(ApiRequest request) {
		MyApplication.PhoneInfo info = MyApplication.phoneInfo;
		return request.put("imei", info.imei)
				.put("deviceId", info.deviceId)
				.put("subscriberId", info.subscriberId)
				.put("serial", info.serial);
	}
}
