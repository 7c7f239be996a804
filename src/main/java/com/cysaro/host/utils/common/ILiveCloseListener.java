/*
 * Single no-argument callback that the host returns from HostCallback.getLiveCloseListener.
 */
package com.cysaro.host.utils.common;

/**
 * 插件关闭直播间时通知当前的宿主页面
 */
public interface ILiveCloseListener {
    void liveClosed();
}
