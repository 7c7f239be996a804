/*
 * Holds process-wide state shared by host and plugin in one eagerly built instance: server address
 * parts, the application context and its Config, the host callback, the session token and the
 * plugin's user. init must run before setLastCallingUserId or sendGift, since both use the Config
 * or context it sets. sendGift posts to app/sendGift.do through RequestBuilder, turns the answer
 * into a broadcast in giftResult and sends that broadcast on the main thread.
 */
package com.cysaro.host.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cysaro.host.utils.common.http.HttpCallback;
import com.cysaro.host.utils.common.http.HttpResult;
import com.cysaro.host.utils.common.http.RequestBuilder;
import com.cysaro.host.utils.mode.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

import cn.pelderix.meetoftuhao.utils.AppLog;

/**
 * 宿主与插件共用的状态：服务器信息、宿主 session、插件用户、宿主回调和配置
 */
public final class HostCommUtils {
    private static final String TAG = "HostCommUtils";
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final HostCommUtils INSTANCE = new HostCommUtils();

    /**
     * Bound to the main looper so that sendGift's broadcast leaves the network thread on which
     * HttpCallback.onFinish runs.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Config mSpConfig;
    private String mServerHost;
    private String mServerVersion;
    private String mServerFile;
    private HostCallback mHostCallback;
    /**
     * volatile makes a write on one thread visible to reads on other threads without locking.
     */
    private volatile UserMode mUserMode;
    private volatile String mSession;
    private boolean mEnable;
    /**
     * Only setmUserMode sets this flag, and only to true. Nothing in this class resets it.
     */
    private boolean mPluginInit;

    private HostCommUtils() {
    }

    public static HostCommUtils getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String host, String version, String file) {
        // The Application, not an Activity, is stored, so this long-lived singleton never holds on
        // to a screen.
        mContext = application;
        mSpConfig = new Config(application);
        initServerInfo(host, version, file);
    }

    public void initServerInfo(String host, String version, String file) {
        mServerHost = host;
        mServerVersion = version;
        mServerFile = file;
    }

    public String getmServerHost() {
        return mServerHost;
    }

    public String getmServerVersion() {
        return mServerVersion;
    }

    public String getmServerFile() {
        return mServerFile;
    }

    public Context getContext() {
        return mContext;
    }

    public Config getSpConfig() {
        return mSpConfig;
    }

    public HostCallback getHostCallback() {
        return mHostCallback;
    }

    public void setHostCallback(HostCallback hostCallback) {
        mHostCallback = hostCallback;
    }

    public String getAPKChannel() {
        return mHostCallback == null ? null : mHostCallback.getAPKChannel();
    }

    /**
     * 登录用户的 token，作为请求参数 ss
     */
    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        mSession = session;
    }

    public UserMode getmUserMode() {
        return mUserMode;
    }

    /**
     * 插件登录后交来用户信息，登出或出错时置 null
     */
    public void setmUserMode(UserMode userMode) {
        mUserMode = userMode;
        // Setting null, as on logout, leaves mPluginInit true, so isPluginInit stays true for the
        // rest of the process once any user has arrived.
        if (userMode != null) {
            mPluginInit = true;
        }
    }

    public void setEnable() {
        mEnable = true;
    }

    /**
     * 宿主已启用，且插件在本次运行中已交来过用户信息
     */
    public boolean isPluginInit() {
        // For example, the sequence setEnable, then setmUserMode(user), then setmUserMode(null)
        // still returns true. Without setEnable the result is always false.
        return mEnable && mPluginInit;
    }

    public void setLastCallingUserId(String userId) {
        // mSpConfig is null until init runs, so calling this first throws NullPointerException.
        mSpConfig.put("last_calling_user_id", userId);
    }

    /**
     * 赠送礼物，结果以广播 send_gift_success / send_gift_no_money / send_gift_fail 通知
     */
    public void sendGift(final CommonParams params) {
        // setUrl changes the caller's params object itself, and giftResult later reads that same
        // object's parameter map.
        params.setUrl("app/sendGift.do");
        new RequestBuilder(params).setHttpCallback(new HttpCallback() {
            @Override
            public void onFinish(HttpResult result) {
                final Intent intent = giftResult(params, result);
                // The intent is built on the network thread, and only sendBroadcast is posted to
                // the main handler.
                mMainHandler.post(() -> mContext.sendBroadcast(intent));
            }
        }).execute(true);
    }

    private Intent giftResult(CommonParams params, HttpResult result) {
        JSONObject json = null;
        // A result code other than RESULT_OK, or a body that is not JSON, leaves json null, and
        // that maps to ret -1 below.
        if (result.getResultCode() == HttpResult.RESULT_OK) {
            try {
                json = new JSONObject(result.getResult());
            } catch (JSONException e) {
                AppLog.d(TAG, "sendGift unreadable answer: " + result.getResult());
            }
        }
        // For example, a body of {"ret":2} gives send_gift_no_money, {"ret":0,...} gives success,
        // and a missing ret or a non-JSON body gives -1 and therefore send_gift_fail.
        int ret = json == null ? -1 : json.optInt("ret", -1);
        if (ret == 2) {
            return new Intent("send_gift_no_money");
        }
        if (ret != 0) {
            // Without JSON, the log shows the HttpResult's toString.
            AppLog.d(TAG, "sendGift failed: " + (json == null ? result : json.optString("msg")));
            return new Intent("send_gift_fail");
        }
        // Each success extra takes the server's field and falls back to the value sent in the
        // request. path falls back to the sent presentSrc, coins falls back to the host's current
        // balance and isShowDialog defaults to false. For example, if the answer lacks presentName
        // and the request sent presentName=rose, the extra is rose.
        JSONObject sent = new JSONObject(params.getParamsMap());
        return new Intent("send_gift_success")
                .putExtra("presentId", json.optInt("presentId", sent.optInt("presentId")))
                .putExtra("presentName", json.optString("presentName", sent.optString("presentName")))
                .putExtra("path", json.optString("path", sent.optString("presentSrc")))
                .putExtra("presentType", json.optInt("presentType", sent.optInt("presentType")))
                .putExtra("presentPrice", json.optInt("presentPrice", sent.optInt("presentPrice")))
                .putExtra("coins", json.optDouble("coins", mHostCallback.getUserCoins()))
                .putExtra("isShowDialog", json.optBoolean("isShowDialog"));
    }
}
