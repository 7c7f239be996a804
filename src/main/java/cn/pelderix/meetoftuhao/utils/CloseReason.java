/*
 * Reason passed to AppExitHelper.exit; MyApplication.close passes NORMAL.
 */
package cn.pelderix.meetoftuhao.utils;

public enum CloseReason {
	NORMAL
}
