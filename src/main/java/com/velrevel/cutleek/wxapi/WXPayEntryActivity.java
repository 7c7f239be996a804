/*
 * Empty subclass placing the inherited payment callback screen under this package.
 */
package com.velrevel.cutleek.wxapi;

public class WXPayEntryActivity extends cn.pelderix.meetoftuhao.wxapi.WXPayEntryActivity{
}
