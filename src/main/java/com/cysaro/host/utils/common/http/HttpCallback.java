/*
 * Implementations that touch the UI must post to the main thread, as HostCommUtils.sendGift does.
 */
package com.cysaro.host.utils.common.http;

/**
 * 请求结束时调用（在网络线程上）
 */
public interface HttpCallback {
    void onFinish(HttpResult result);
}
