/*
 * Distinct codes 1 to 8; none is 0, which is the apiType of a BaseApiParams whose setApiType was
 * never called.
 */
package com.cysaro.host.utils.mode;

/**
 * 接口类型（apiType）
 */
public final class HttpType {
    public static final int GET_HOT_ANCHORS = 1;
    public static final int GET_PAY_OPTION = 2;
    public static final int CREATE_ORDER = 3;
    public static final int CHECK_UPDATE = 4;
    public static final int UPDATE_USER_INFO = 5;
    public static final int GET_NEWEST_ANCHOR = 6;
    public static final int GET_LATEST_DIAMONDS = 7;
    public static final int UPDATE_THUMB = 8;

    private HttpType() {
    }
}
