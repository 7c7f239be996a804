/*
 * Empty subclass placing the inherited payment callback screen under this package.
 */
package com.torvonex.offolive.wxapi;

public class WXPayEntryActivity extends cn.pelderix.meetoftuhao.wxapi.WXPayEntryActivity{
}
