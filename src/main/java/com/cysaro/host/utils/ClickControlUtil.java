/*
 * Per-instance debounce: checkClickLock accepts a click only when at least one second of
 * elapsedRealtime has passed since the last accepted click.
 */
package com.cysaro.host.utils;

import android.os.SystemClock;

/**
 * 防止连续快速点击
 */
public class ClickControlUtil {
    private static final long INTERVAL = 1000L;
    /**
     * Starting at minus INTERVAL lets the first call pass even just after boot. For example, with
     * now=300, 300-(-1000)=1300, which is not below 1000.
     */
    private long mLastClickTime = -INTERVAL;

    /**
     * 距上次有效点击不足 1 秒返回 true（忽略本次点击），否则记下本次点击并返回 false
     */
    public boolean checkClickLock() {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        return false;
    }
}
