/*
 * Builds the present-configuration request, sending the scene type as a string parameter.
 */
package cn.pelderix.meetoftuhao.net;

import frame.net.ApiRequest;

/** 配置类应用接口 */
public class ApiRequester {

	/** 礼物配置；type 为送礼场景（2：私聊） */
	public static ApiRequest presentConfig(int type) {
		return new ApiRequest("app/presentConfig.do").put("type", String.valueOf(type));
	}
}
