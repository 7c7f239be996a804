/*
 * Holds the live-call configuration: the Agora app id and whether live features are enabled.
 */
package cn.pelderix.meetoftuhao.bean;

/** 运营配置；取到服务端配置前直播关闭 */
public class DataConfig {
	private String agoraAppId = "";
	private boolean liveEnabled;

	public DataConfig() {
	}

	public DataConfig(String agoraAppId, boolean liveEnabled) {
		this.agoraAppId = agoraAppId;
		this.liveEnabled = liveEnabled;
	}

	public String getAgoraAppId() {
		return agoraAppId;
	}

	public boolean isLiveEnabled() {
		return liveEnabled;
	}
}
