/*
 * Shared constants for the calling module's request types.
 */
package cn.pelderix.meetoftuhao.module.calling.constants;

public class CallingConstants {
	/** 关闭视频策略消息的请求类型（与 HttpType 各值不同） */
	public static final int CLOSE_STRATEGY_TYPE = 2001;
}
