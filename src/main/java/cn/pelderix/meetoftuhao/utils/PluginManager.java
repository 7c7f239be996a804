/*
 * Acts as the host side of a plugin bridge. It is a singleton implementing HostCallback, and the
 * plugin reaches it through HostCommUtils. Its answers route chat work to RongManager and RongIM,
 * payments to the WeChat and Alipay SDKs, and call signaling to Agora, and they read coin balance
 * and account state from MyApplication. UI requests from the plugin are forwarded as numbered
 * messages to whatever Handler setEventHandler registered. Plugin delivery is a small state
 * machine: installPlugin starts a background thread that checks for an update, downloads it and
 * installs it, while installState and a downloadHandler bound to the caller's looper drive the
 * progress dialog, broadcasts and analytics. init wires the object in by initializing
 * HostCommUtils and registering itself as its host callback.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.agoracall.manager.AgoraCallUtil;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.base.http.ApiParams;
import cn.pelderix.meetoftuhao.module.cysaro.model.PluginUpdateData;
import cn.pelderix.meetoftuhao.module.cysaro.ui.GiftActivity;
import cn.pelderix.meetoftuhao.module.cysaro.ui.pay.VideoPayActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.wxapi.WXPayEntryActivity;

import com.cysaro.host.utils.Config;
import com.cysaro.host.utils.HostCallback;
import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.HotBean;
import com.cysaro.host.utils.UpdateInfoModelImpl;
import com.cysaro.host.utils.UserInfoData;
import com.cysaro.host.utils.UserMode;
import com.cysaro.host.utils.WeChatPayData;
import com.cysaro.host.utils.common.CheckUtils;
import com.cysaro.host.utils.common.FileUtil;
import com.cysaro.host.utils.common.ILiveCloseListener;
import com.cysaro.host.utils.common.MessageUtils;
import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.common.SharedPreferencesUtils;
import com.cysaro.host.utils.mode.HttpType;
import com.google.gson.JsonObject;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.alipay.sdk.app.PayTask;
import com.cysaro.plugin.body.ui.pay.RechargeActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.AnalyticsTracker;
import frame.analytics.UserTracker;
import frame.prefs.PrefsUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.SdkInitializer;

/**
 * Only one instance exists: the constructor is private, and the object is built by InstanceHolder
 * and reached through getInstance.
 */
public final class PluginManager implements HostCallback {

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, on the
     * first getInstance call, and class-initialization locking keeps that creation thread-safe.
     */
    private static class InstanceHolder {
        private static PluginManager instance = new PluginManager();
    }

    /**
     * Notified by connectRongIM after the plugin reports a successful automatic login.
     */
    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    public interface PluginStateListener {
    }

    /**
     * Public mutable static shared by all callers; the static initializer sets it to 1 and nothing
     * in this class changes it afterwards.
     */
    public static int versionCode;
    /**
     * The activity most recently passed to setActivity; getLiveCloseListener hands it to the
     * plugin when it is a video-pay or gift screen, and clearActivity drops the reference.
     */
    private Activity currentActivity;
    /**
     * Created by the first installPlugin call on that caller's Looper; it receives state codes 1
     * to 5 from the install thread and turns them into dialog text, broadcasts and analytics.
     */
    private Handler downloadHandler;
    /**
     * Set by the first progress message of a download so the beginDownload broadcast fires once
     * per run; cleared when message 4 ends the run.
     */
    private boolean downloadStarted;
    /**
     * Guards sendErrorMsg so that only one delayed 104 message is queued until connectRongIM
     * clears it again.
     */
    private boolean errorSent;
    private long endTime;
    private Handler eventHandler;
    /**
     * Install progress: 0 idle, 1 while the update check and download run, 2 downloaded and
     * installing, 3 installed, 4 finished through onInstalled, 5 failed through onFailed. It also
     * serves as the message code in sendProgress, and any value other than 0 makes installPlugin
     * reject a new run.
     */
    private int installState;
    /**
     * Background thread running doInstallPlugin, which nulls it as it finishes; installPlugin
     * treats a non-null value as busy.
     */
    Thread installThread;
    private LoginSuccessListener loginListener;
    /**
     * Created by installPlugin when showProgress is true. It is nulled by dismissProgress or when
     * the user cancels it, after which progress text updates are skipped while the install keeps
     * going.
     */
    private ProgressDialog progressDialog;
    public PluginStateListener pluginListener;
    private long startTime;
    /**
     * Whether the current install run shows the dialog and toasts; each installPlugin call
     * overwrites it before the busy check, so a rejected call still changes it.
     */
    private boolean showProgress;
    /**
     * Public mutable static set to 0 by the static initializer; no code in this class reads or
     * changes it.
     */
    public static int retryCount;

    static {
        PluginManager.versionCode = 1;
        PluginManager.retryCount = 0;
    }

    private PluginManager() {
        super();
        // Starts idle: state 0, no install thread, no error sent and no download started.
        this.errorSent = false;
        this.downloadStarted = false;
        this.endTime = 0;
        this.startTime = 0;
        this.pluginListener = null;
        this.installThread = null;
        this.installState = 0;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setActivity(final Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void clearActivity() {
        this.currentActivity = null;
    }

    @Override
    public void startSearchActivity() {
        // Forwards the request as message 103 to the handler from setEventHandler; with no handler
        // set, the request is silently dropped.
        if (this.eventHandler != null) {
            final Message message = new Message();
            message.what = 103;
            this.eventHandler.sendMessage(message);
        }
    }

    @Override
    public void startLiveActivity(final HotBean hotBean) {
        // A Bundle carries strings, so the HotBean is serialized to JSON under the key hotBean and
        // posted as message 101.
        if (this.eventHandler != null) {
            final Message message = new Message();
            message.what = 101;
            final Bundle data = new Bundle();
            data.putString("hotBean", HotBean.getJsonString(hotBean));
            message.setData(data);
            this.eventHandler.sendMessage(message);
        }
    }

    @Override
    public void openConversationWindow(final Bundle data) {
        // Passes the plugin's bundle through unchanged as message 102; dropped when no event
        // handler is set.
        if (this.eventHandler != null) {
            final Message message = new Message();
            message.what = 102;
            message.setData(data);
            this.eventHandler.sendMessage(message);
        }
    }

    @Override
    public void openUserInfoActivity(final Bundle data) {
        // Same pattern with message 105, passing the plugin's bundle unchanged.
        if (this.eventHandler != null) {
            final Message message = new Message();
            message.what = 105;
            message.setData(data);
            this.eventHandler.sendMessage(message);
        }
    }

    public void startPrivateConversation(final Context context, final Bundle bundle) {
        // Opens a private RongIM conversation, taking the target and the title from the bundle and
        // passing the whole bundle along.
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, bundle.getString(""), bundle.getString("title"), bundle);
    }

    public void openUserSpace(final BaseActivity baseActivity, final Bundle bundle) {
        try {
            // A non-empty meetId is parsed to long and stored in prefs under othersHome_userId
            // before OthersHomeActivity opens. Long.valueOf throws NumberFormatException on text
            // such as "12a"; the catch below absorbs it, so nothing opens in that case.
            final String string = bundle.getString("meetId");
            if (!TextUtils.isEmpty(string)) {
                PrefsUtil.putLong("othersHome_userId", Long.valueOf(string));
                baseActivity.openActivity(OthersHomeActivity.class);
                return;
            }
            // Without a meetId, the plugin's user-space screen is used instead. The bundle gains
            // the current user's city and travels as the data extra. If the plugin is not
            // installed, only a toast appears.
            if (RePlugin.isPluginInstalled("com.cysaro.plugin")) {
                final Intent intent = RePlugin.createIntent("com.cysaro.plugin", "com.cysaro.plugin.body.ui.mine.UserSpaceActivity");
                bundle.putString("city", MyApplication.user.getCity());
                intent.putExtra("data", bundle);
                RePlugin.startActivity(baseActivity, intent);
                AnalyticsTracker.onUserSpaceOpened();
            } else {
                Toast.makeText(baseActivity, "", Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getString(final int resId) {
        // Resolves the resource through the HostCommUtils context and returns null, rather than
        // throwing, when no context is available.
        if (this.getContext() != null) {
            return this.getContext().getResources().getString(resId);
        }
        return null;
    }

    @Override
    public void sendErrorMsg() {
        // Clearing the user mode first means later reads of it through HostCommUtils see no user.
        // The 104 message is posted after 2 seconds, and errorSent keeps repeated errors from
        // queuing more than one until connectRongIM resets it.
        HostCommUtils.getInstance().setmUserMode(null);
        if (this.eventHandler != null && !this.errorSent) {
            this.errorSent = true;
            this.eventHandler.sendEmptyMessageDelayed(104, 2000L);
        }
    }

    @Override
    public void connectRongIM(final Context context) {
        // Makes no connection itself: it logs, re-arms sendErrorMsg by clearing errorSent, and
        // notifies the login listener if one is present.
        AppLog.d("BaseManager", "\u81ea\u52a8\u767b\u5f55\u6210\u529f");
        this.errorSent = false;
        if (this.loginListener != null) {
            this.loginListener.onLoginSuccess();
        }
    }

    @Override
    public void registerMessageType(final Class<? extends MessageContent> clazz) {
        // This and the chat-room and message calls below all delegate to the shared RongManager
        // instance; this class only adapts the HostCallback interface to it.
        RongManager.instance.registerMessageType(clazz);
    }

    @Override
    public void addEventHandler(final Handler handler) {
        RongManager.instance.addEventHandler(handler);
    }

    @Override
    public void removeEventHandler(final Handler handler) {
        RongManager.instance.removeEventHandler(handler);
    }

    @Override
    public void joinChatRoom(final String roomId, final int defMessageCount, final RongIMClient.OperationCallback operationCallback) {
        RongManager.instance.joinChatRoom(roomId, defMessageCount, operationCallback);
    }

    @Override
    public void quitChatRoom(final RongIMClient.OperationCallback operationCallback) {
        RongManager.instance.quitChatRoom(operationCallback);
    }

    @Override
    public void sendMessage(final MessageContent messageContent) {
        RongManager.instance.sendMessage(messageContent);
    }

    @Override
    public void sendUserModel(final UserMode userMode) {
        // Stores the plugin's user model in HostCommUtils, where startVideoChat later reads it;
        // sendErrorMsg and LogOut replace it with null.
        HostCommUtils.getInstance().setmUserMode(userMode);
    }

    @Override
    public String getAPKChannel() {
        return AppConstants.channel;
    }

    @Override
    public int getPayCode(final int n) {
        // Returns a payment code for the channel string tested below, with branches tried in order
        // and the first substring match winning. Each branch pairs a code for n == 2 with one for
        // any other n. The first three branches only change the default 1 when n is 2; for
        // example, a skinPeeler match gives 5 for n == 2 and 1 otherwise. Later branches return
        // both codes explicitly; for example, legion_xmoptimus gives 8 or 101.
        int n2 = 1;
        if ("kindsay_lovely".contains("skinPeeler")) {
            if (n == 2) {
                n2 = 5;
            }
            return n2;
        }
        if ("kindsay_lovely".contains("torvonex_offolive")) {
            if (n == 2) {
                n2 = 6;
            }
            return n2;
        }
        if ("kindsay_lovely".contains("torvonex_xmviolet")) {
            if (n == 2) {
                n2 = 7;
            }
            return n2;
        }
        if ("kindsay_lovely".contains("legion_xmoptimus")) {
            return (n == 2) ? 8 : 101;
        }
        if ("kindsay_lovely".contains("legion_cutleek")) {
            return (n == 2) ? 9 : 102;
        }
        if ("kindsay_lovely".contains("bjmeet_pretty")) {
            return (n == 2) ? 10 : 201;
        }
        if ("kindsay_lovely".contains("sgbrand_culture")) {
            return (n == 2) ? 1211500 : 1111500;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 12 : 301;
        }
        if ("kindsay_lovely".contains("meimei_yulove")) {
            return (n == 2) ? 13 : 302;
        }
        if ("kindsay_lovely".contains("lingai_gaybar")) {
            return (n == 2) ? 14 : 303;
        }
        if ("kindsay_lovely".contains("kindsay_lovely")) {
            return (n == 2) ? 1211400 : 1111400;
        }
        if ("kindsay_lovely".contains("heystone_cardpro")) {
            return (n == 2) ? 1211600 : 1111600;
        }
        if ("kindsay_lovely".contains("juewo_nobody")) {
            return (n == 2) ? 48 : 313;
        }
        if ("kindsay_lovely".contains("juewo_sakura")) {
            return (n == 2) ? 1211200 : 1111200;
        }
        if ("kindsay_lovely".contains("jiuda_sunshine")) {
            return (n == 2) ? 49 : 314;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 50 : 315;
        }
        if ("kindsay_lovely".contains("gaogu_butterfly")) {
            return (n == 2) ? 1211300 : 1111300;
        }
        if ("kindsay_lovely".contains("yixiang_asshole")) {
            return (n == 2) ? 1211100 : 1111100;
        }
        if ("kindsay_lovely".contains("infoflow_winter")) {
            return (n == 2) ? 15 : 304;
        }
        if ("kindsay_lovely".contains("infoflow_summer")) {
            return (n == 2) ? 19 : 309;
        }
        if ("kindsay_lovely".contains("infoflow_spring")) {
            return (n == 2) ? 22 : 312;
        }
        if ("kindsay_lovely".contains("infoflow_autumn")) {
            return (n == 2) ? 1220400 : 1120400;
        }
        if ("kindsay_lovely".contains("selfoperate_bdifeast")) {
            return (n == 2) ? 1220500 : 1120500;
        }
        if ("kindsay_lovely".contains("selfoperate_bdifwest")) {
            return (n == 2) ? 1220600 : 1120600;
        }
        if ("kindsay_lovely".contains("selfoperate_otherifin")) {
            return (n == 2) ? 1220700 : 1120700;
        }
        if ("kindsay_lovely".contains("selfoperate_maybexx")) {
            return (n == 2) ? 1221200 : 1121200;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1220800 : 1120800;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1221100 : 1121100;
        }
        if ("kindsay_lovely".contains("if_moreif_jungle")) {
            return (n == 2) ? 1220900 : 1120900;
        }
        if ("kindsay_lovely".contains("if_moreif_nshape")) {
            return (n == 2) ? 1221000 : 1121000;
        }
        if ("kindsay_lovely".contains("legion_highrisk")) {
            return (n == 2) ? 17 : 307;
        }
        if ("kindsay_lovely".contains("legion_bumblebee")) {
            return (n == 2) ? 18 : 308;
        }
        if ("kindsay_lovely".contains("legion_rodimus")) {
            return (n == 2) ? 20 : 310;
        }
        if ("kindsay_lovely".contains("legion_optimus")) {
            return (n == 2) ? 21 : 311;
        }
        if ("kindsay_lovely".contains("xx_maxxx_nitpick")) {
            return (n == 2) ? 1230100 : 1130100;
        }
        if ("kindsay_lovely".contains("xx_maxxx_vagitus")) {
            return (n == 2) ? 1230800 : 1130800;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1230200 : 1130200;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1230700 : 1130700;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1230300 : 1130300;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1230400 : 1130400;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1230500 : 1130500;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1230600 : 1130600;
        }
        if ("kindsay_lovely".contains("xx_otherxx_forest")) {
            return (n == 2) ? 1230900 : 1130900;
        }
        if ("kindsay_lovely".contains("xx_otherxx_infinite")) {
            return (n == 2) ? 1231000 : 1131000;
        }
        if ("kindsay_lovely".contains("wisdom_lasbar")) {
            return (n == 2) ? 16 : 306;
        }
        if ("kindsay_lovely".contains("wisdom_tuodbar")) {
            return (n == 2) ? 40 : 306;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1250100 : 1150100;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1250200 : 1150200;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1250300 : 1150300;
        }
        if ("kindsay_lovely".contains("")) {
            return (n == 2) ? 1250400 : 1150400;
        }
        // Fallback: 2 when n is 2, otherwise n2, which is still 1 at this point.
        return (n == 2) ? 2 : n2;
    }

    @Override
    public void doPay(final String payParams, final int payType, final Handler handler, final Activity activity) {
        // payType 2 is WeChat. payParams is parsed into WeChatPayData and copied field by field
        // into a PayReq. The app id is also stored statically on WXPayEntryActivity, the class
        // that receives WeChat pay results. A JSON parse error is logged and no request is sent.
        if (payType == 2) {
            try {
                final WeChatPayData data = new WeChatPayData().setDataByJson(new JSONObject(payParams));
                WXPayEntryActivity.appId = data.getAppId();
                final IWXAPI api = WXAPIFactory.createWXAPI(activity, data.getAppId());
                // registerApp comes before sendReq so the SDK knows which app id the request
                // belongs to.
                api.registerApp(data.getAppId());
                final PayReq req = new PayReq();
                req.appId = data.getAppId();
                req.partnerId = data.getPartnerId();
                req.prepayId = data.getPrepayId();
                req.nonceStr = data.getNonceStr();
                req.timeStamp = data.getTimeStamp();
                req.packageValue = data.getPackageValue();
                req.sign = data.getSign();
                api.sendReq(req);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        else if (payType == 1) {
            new Thread(() -> {
                // The second argument true asks the Alipay SDK to show its own loading indicator
                // while paying.
                final String result = new PayTask(activity).pay(payParams, true);
                handler.sendMessage(MessageUtils.getMessage(106, result));
            }).start();
        }
    }

    @Override
    public ILiveCloseListener getLiveCloseListener() {
        // Only a VideoPayActivity or GiftActivity registered through setActivity is returned, cast
        // to ILiveCloseListener, so both of those classes must implement it. Any other activity,
        // or none, yields null.
        if (this.currentActivity != null && (this.currentActivity instanceof VideoPayActivity || this.currentActivity instanceof GiftActivity)) {
            return (ILiveCloseListener) this.currentActivity;
        }
        return null;
    }

    @Override
    public void sendPluginLoginResult(final int result, final long endTime) {
        // Code 19 broadcasts pluginLoginSuccess carrying endTime, and code 20 broadcasts
        // pluginLoginFail, each with a matching analytics event; other codes are ignored. Both
        // broadcasts go out through the HostCommUtils context.
        if (result == 19) {
            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("pluginLoginSuccess");
            intent.putExtra("endTime", endTime);
            getContext().sendBroadcast(intent);
            AnalyticsTracker.onPluginLoginSuccess();
        }
        else if (result == 20) {
            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("pluginLoginFail");
            getContext().sendBroadcast(intent);
            AnalyticsTracker.onPluginLoginFail();
        }
    }

    @Override
    public void openRechargeActivity(final Activity activity, final int paySrcType) {
        // MyApplication.returnClassAfterPay is cleared before launching so no return target left
        // from an earlier payment flow carries over; paySrcType is passed through unchanged.
        final Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("int_jump_class_after_buy_coin_success", 3);
        intent.putExtra("paySrcType", paySrcType);
        MyApplication.returnClassAfterPay = null;
        activity.startActivity(intent);
    }

    @Override
    public void openVideoPayActivity(final Activity activity, final Bundle bundle) {
        // Copies all of the plugin's extras and then adds the same jump value as
        // openRechargeActivity. The request code is the bundle's result_code, which Bundle.getInt
        // reports as 0 when absent, so the result returns to the calling activity under that code.
        final Intent intent = new Intent(activity, VideoPayActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        activity.startActivityForResult(intent, bundle.getInt("result_code"));
    }

    @Override
    public void sendSignature(final int type, final Map<String, Object> map) {
        // Logs in to Agora signaling first whenever AgoraCallUtil reports that a check is needed,
        // so the send below has a session.
        if (AgoraCallUtil.shouldCheckSignaling()) {
            AgoraCallUtil.loginSignaling(this.getContext(), MyApplication.dataConfig.getAgoraAppId());
        }
        // callId, channel and userId are read with toString() before the switch, so the map must
        // hold all three for every type, including types that never use callId.
        final String callId = map.get("callId").toString();
        final String channel = map.get("channel").toString();
        final String userId = map.get("userId").toString();
        // Type 0 invites userId into channel, 1 accepts, 2 refuses, 3 ends the invite, and 4 sends
        // the map's message value to userId as an instant message. Any other type sends nothing.
        switch (type) {
            case 0: {
                // The invite payload carries the current user's id, nickname and avatar, plus
                // call_id, strategyId, needWait set to "1" and the city from the map.
                final JsonObject jsonObject = new JsonObject();
                final User user = MyApplication.user;
                jsonObject.addProperty("user_id", user.getUserId().toString());
                jsonObject.addProperty("nickname", user.getNickname());
                jsonObject.addProperty("head_url", user.getHeadUrl());
                jsonObject.addProperty("call_id", callId);
                jsonObject.addProperty("strategyId", map.get("strategyId").toString());
                jsonObject.addProperty("needWait", "1");
                final String city = map.get("city").toString();
                String s;
                if (CheckUtils.stringIsEmpty(city)) {
                    s = "";
                }
                else {
                    s = city;
                }
                jsonObject.addProperty("city", s);
                SignalingService.signal.channelInviteUser2(channel, userId, jsonObject.toString());
                break;
            }
            case 1: {
                SignalingService.signal.channelInviteAccept(channel, userId, 0, "");
                break;
            }
            case 2: {
                String extra = "";
                // Only an isBusy value of exactly "1" adds {"isBusy":"1"} as the refusal's extra.
                // A missing key or any other value refuses with an empty extra, and so does a JSON
                // error.
                if (map.get("isBusy") != null && TextUtils.equals(map.get("isBusy").toString(), "1")) {
                    final JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("isBusy", "1");
                        extra = jsonObject2.toString();
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                SignalingService.signal.channelInviteRefuse(channel, userId, 0, extra);
                break;
            }
            case 4: {
                AppLog.d("SignalLog", "come here to send message");
                SignalingService.signal.messageInstantSend(userId, 0, map.get("message").toString(), "");
                break;
            }
            case 3: {
                AppLog.d("SignalLog", "come here to send end signal");
                SignalingService.signal.channelInviteEnd(channel, userId, 0);
                break;
            }
        }
    }

    @Override
    public void checkSignalingAlive(final int type) {
        // When AgoraCallUtil reports that a check is needed, type 0 logs in and type 1 restarts
        // signaling; other types, and the case where no check is needed, do nothing.
        if (AgoraCallUtil.shouldCheckSignaling()) {
            if (type == 0) {
                AgoraCallUtil.loginSignaling(this.getContext(), MyApplication.dataConfig.getAgoraAppId());
            }
            else if (type == 1) {
                AgoraCallUtil.restartSignaling(this.getContext(), MyApplication.dataConfig.getAgoraAppId());
            }
        }
    }

    @Override
    public int getUnreadMsgCount() {
        return 0;
    }

    @Override
    public boolean isRechargeSuccess() {
        // Read-and-clear flag: the first call after TalkBuyCoinSuccess is set returns true and
        // resets it, so a second call returns false until something sets the flag again.
        if (PrefsUtil.getBoolean("TalkBuyCoinSuccess", false)) {
            PrefsUtil.putBoolean("TalkBuyCoinSuccess", false);
            return true;
        }
        return false;
    }

    @Override
    public void openPresentDialog(final Activity activity, final Bundle bundle) {
        GiftActivity.start(activity, bundle);
    }

    @Override
    public double getUserCoins() {
        return MyApplication.user.getCoins();
    }

    @Override
    public void setUserCoins(final double currentBalance) {
        MyApplication.refreshCurrentBalance(null, currentBalance);
    }

    @Override
    public void onEvent(final int eventId, final String... args) {
        AnalyticsTracker.onEvent(eventId, args);
    }

    @Override
    public void LogOut() {
        // Order: analytics logout with the current user, then the RongIM disconnect, whose
        // exceptions are logged and ignored so logout continues, then the loginOut pref and
        // clearing the shared user model.
        UserTracker.onLogout(MyApplication.user, MyApplication.isNewUser);
        try {
            AppLog.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect();:");
            RongIM.getInstance().disconnect();
            AppLog.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect():\u6210\u529f");
        }
        catch (Exception ex) {
            AppLog.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect():\u5f02\u5e38");
        }
        PrefsUtil.putBoolean("loginOut", true);
        HostCommUtils.getInstance().setmUserMode(null);
        // The UI part runs only when some BaseActivity is on top. It sets News_clear, starts
        // LoadingActivity with FLAG_ACTIVITY_CLEAR_TOP so that any activities above an existing
        // LoadingActivity in the task are finished, resets is_regist_new and shows a toast.
        if (BaseActivity.topActivity != null) {
            PrefsUtil.putBoolean("News_clear", true);
            final Intent intent = new Intent(this.getContext(), LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BaseActivity.topActivity.startActivity(intent);
            PrefsUtil.putBoolean("is_regist_new", false);
            Toast.makeText(BaseActivity.topActivity, "\u8be5\u8d26\u6237\u5728\u522b\u7684\u5730\u65b9\u767b\u9646\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void insertRongMessage(final String extraCall, final TextMessage textMessage, final String targetId, final String senderId) {
        String extra;
        try {
            // Wraps extraCall as {"extracall": extraCall} for the message's extra; if building the
            // JSON fails, the extra is set to null instead.
            extra = new JSONObject().put("extracall", extraCall).toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            extra = null;
        }
        textMessage.setExtra(extra);
        // Inserts the message into the private conversation with targetId, attributed to senderId.
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, senderId, textMessage);
    }

    public void startVideoChat(final Context context, final String roomId, final JSONObject jsonObject) {
        // Does nothing when the plugin is not installed. Otherwise the RongIM current user is set
        // from the user model stored by sendUserModel before the plugin's call screen launches.
        if (RePlugin.isPluginInstalled("com.cysaro.plugin")) {
            final UserMode userMode = HostCommUtils.getInstance().getmUserMode();
            RongIM.getInstance().setCurrentUserInfo(new UserInfo(userMode.getRcId(), userMode.getNickname(), Uri.parse(userMode.getAvatar())));
            final Intent intent = RePlugin.createIntent("com.cysaro.plugin", "com.cysaro.plugin.body.ui.video1to1.VideoChatViewActivity");
            // NEW_TASK allows the start from a non-activity context, and CLEAR_TOP finishes any
            // activities above an existing call screen in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("userId", jsonObject.optString("user_id"));
            intent.putExtra("nickname", jsonObject.optString("nickname"));
            intent.putExtra("imgUrl", jsonObject.optString("head_url"));
            intent.putExtra("", jsonObject.optString(""));
            intent.putExtra("roomId", roomId);
            intent.putExtra("callId", jsonObject.optString("call_id"));
            // The city comes from the host config and defaults to empty.
            intent.putExtra("city", this.getConfig().getString("city", ""));
            // type is 0 by default, 1 when the JSON has isPlugin, and 2 when it has isServer,
            // which also adds policyId. isPlugin is checked first, so a JSON with both keys gives
            // 1.
            int type = 0;
            if (jsonObject.has("isPlugin")) {
                type = 1;
            }
            else if (jsonObject.has("isServer")) {
                type = 2;
                intent.putExtra("policyId", jsonObject.optString("policyId"));
            }
            intent.putExtra("type", type);
            RePlugin.startActivity(context, intent);
        }
    }

    public String getPluginVersion() {
        // Builds high.low.version from the installed plugin's info; for example, high 3, low 1 and
        // version 42 give 3.1.42. With no plugin installed it reports 1.0.0, which doInstallPlugin
        // then sends in the update check.
        final PluginInfo pluginInfo = RePlugin.getPluginInfo("com.cysaro.plugin");
        if (pluginInfo != null) {
            return String.valueOf(pluginInfo.getHighInterfaceApi()) + "." + pluginInfo.getLowInterfaceApi() + "." + pluginInfo.getVersion();
        }
        return "1.0.0";
    }

    public String getAppVersionName(final Context context) {
        // Returns null when the package lookup fails.
        String versionName = null;
        final PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    public static PluginManager getInstance() {
        return PluginManager.InstanceHolder.instance;
    }

    public static String getRongAppKey(final Context context) {
        String appKey = "";
        try {
            // Reads RONG_CLOUD_APP_KEY from the application's manifest meta-data; if the package
            // lookup fails, the empty default is returned.
            appKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("RONG_CLOUD_APP_KEY");
            return appKey;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return appKey;
        }
    }

    public Context getContext() {
        return HostCommUtils.getInstance().getContext();
    }

    public Config getConfig() {
        return HostCommUtils.getInstance().getSpConfig();
    }

    public void init(final Application application) {
        // SharedPreferencesUtils has to be initialized before the stored netconfig string is read
        // from it on the next line.
        SharedPreferencesUtils.init(application);
        final String string = SharedPreferencesUtils.getString("netconfig", "", "");
        // HostCommUtils is set up before setHostCallback and getConfig, both of which go through
        // it. Registering this object as the host callback is what routes the plugin's calls to
        // the overrides in this class.
        HostCommUtils.getInstance().init(application, "www.server.example", "1.0", string);
        HostCommUtils.getInstance().setHostCallback(this);
        SdkInitializer.getInstance().init(application);
        // Records the host app version name and a fixed plugin-protocol value of 2 in the shared
        // config, then resets the last calling user id and enables HostCommUtils.
        this.getConfig().put("host_version", this.getAppVersionName(application));
        this.getConfig().put("cysaro_version", 2);
        HostCommUtils.getInstance().setLastCallingUserId("");
        HostCommUtils.getInstance().setEnable();
    }

    private void copyPluginFile(final Context context, final String sourcePath, final String fileName) {
        // Streams sourcePath into an app-private file of the given name in 1 KB chunks, and
        // MODE_PRIVATE replaces any existing content. I/O errors are only logged, so callers check
        // for the output file themselves, as installPluginFile does.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourcePath);
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] bytes = new byte[1024];
            int count;
            while ((count = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, count);
            }
            fos.flush();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                fis.close();
                fos.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public boolean isTopActivity(final Context context, final String className) {
        // Compares className with the top activity of the most recent task, and an empty list
        // gives false. Since API 21, getRunningTasks reports only the caller's own tasks, so on
        // those versions this can only match activities of this app.
        final List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return runningTasks != null && runningTasks.size() > 0 && className.equals(runningTasks.get(0).topActivity.getClassName());
    }

    private void dismissProgress() {
        // Nulls the field even when the dialog was not showing, so the next installPlugin call
        // with showProgress builds a new dialog on its own context.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    private void doInstallPlugin(final Context context, final PluginDownloader.ProgressListener progressListener, final PluginInstallCallback pluginInstallCallback) {
        // Runs on installThread, so the network check, download and install block only that
        // thread; progress reaches the UI only through downloadHandler messages.
        AppLog.d("info", "come here to install plugin");
        // With installState at 1 during the check and download, sendProgress posts message 1,
        // which the handler shows as a percentage.
        this.installState = 1;
        String appVersionName = "";
        final PackageManager packageManager = context.getPackageManager();
        try {
            appVersionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        final PluginInfo pluginInfo = RePlugin.getPluginInfo("com.cysaro.plugin");
        final String pluginVersion = this.getPluginVersion();
        AppLog.d("info", "checkPluginNewVersion checkePluginVer v:" + appVersionName + "" + pluginVersion + "");
        final ApiParams apiParams = new ApiParams();
        apiParams.setApiType(HttpType.CHECK_UPDATE).setUrl("noss/checkUpdate.do");
        AppLog.d("url", "this is check update url : " + apiParams.getUrl());
        // The update check sends the host version name and the plugin version from
        // getPluginVersion. A null reply, or one without a download URL, counts as no update.
        final PluginUpdateData updateData = PluginDownloader.checkUpdate(context, apiParams.getUrl(), appVersionName, pluginVersion, "1");
        // With no update the run still completes through onInstalled, passing the current plugin
        // info (null if none is installed), so the handler receives message 4 and returns to idle.
        if (updateData == null || TextUtils.isEmpty(updateData.purl)) {
            AppLog.d("info", "checkPluginNewVersion \u6ca1\u6709\u65b0\u7248\u672c");
            this.installState = 0;
            pluginInstallCallback.onInstalled(pluginInfo);
            this.installThread = null;
            return;
        }
        AppLog.d("info", "checkPluginNewVersion pluginUpdateData pver: " + updateData.pver + " purl: " + updateData.purl);
        // The download's outcome is judged only by whether the file at getDownloadPath exists
        // afterwards. State 2, posted as message 2, switches the dialog text to installing and
        // records the download-complete and install-start analytics.
        PluginDownloader.downloadPlugin(updateData.purl, progressListener);
        this.installState = 2;
        this.downloadHandler.sendEmptyMessage(this.installState);
        final File file = new File(PluginDownloader.getDownloadPath());
        if (!file.exists()) {
            this.installState = 0;
            pluginInstallCallback.onFailed();
            this.installThread = null;
            return;
        }
        // RePlugin.install returns null on failure. On success, message 3 sends the installed
        // broadcast and updates the dialog text, and onInstalled then moves the state to 4.
        final PluginInfo installed = RePlugin.install(file.getAbsolutePath());
        if (installed != null) {
            this.installState = 3;
            this.downloadHandler.sendEmptyMessage(this.installState);
            if (pluginInstallCallback != null) {
                pluginInstallCallback.onInstalled(installed);
            }
            this.installThread = null;
        }
        else if (pluginInstallCallback != null) {
            // After a failed install, the downloaded file is deleted, with any delete error only
            // logged, before failure is reported through onFailed.
            try {
                FileUtil.delFile(PluginDownloader.getDownloadPath());
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
            this.installState = 0;
            pluginInstallCallback.onFailed();
            this.installThread = null;
        }
    }

    public boolean isPluginInstalled() {
        return RePlugin.isPluginInstalled("com.cysaro.plugin");
    }

    /**
     * Launches the plugin's welcome screen with the current user id, token, IMEI and the two
     * flags. If the plugin is missing, it shows a toast and, for an actual VIP only, starts an
     * install without dialog or toasts.
     */
    public void jumpToWelcome(final Activity activity, final boolean autoFinish, final boolean isLogin) {
        if (RePlugin.isPluginInstalled("com.cysaro.plugin")) {
            final Intent intent = RePlugin.createIntent("com.cysaro.plugin", "com.cysaro.plugin.body.ui.welcome.WelcomeActivity");
            intent.putExtra("userid", MyApplication.getCurrentUserId().toString());
            intent.putExtra("token", MyApplication.getToken());
            intent.putExtra("AutoFinish", autoFinish);
            intent.putExtra("imei", MyApplication.phoneInfo.imei);
            intent.putExtra("isLogin", isLogin);
            AppLog.d("info", "come here to jump");
            RePlugin.startActivity(activity, intent);
        }
        else {
            Toast.makeText(activity, "com.cysaro.plugin \u672a\u5b89\u88c5", Toast.LENGTH_LONG).show();
            if (MyApplication.isActualVip()) {
                this.installPlugin(activity, false);
            }
        }
    }

    public PluginInfo installPluginFile(final Context context, final String sourcePath, final String fileName) {
        // Copies the file into the app's files directory under fileName, which is where
        // openFileOutput in copyPluginFile writes. A stale copy is deleted first, so a failed copy
        // cannot leave an old file to be installed. The source is deleted only after
        // RePlugin.install succeeds, and null is returned when the copy or the install fails.
        PluginInfo installed = null;
        final StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath()).append(File.separator).append(fileName);
        final File file = new File(sb.toString());
        if (file.exists()) {
            file.delete();
        }
        this.copyPluginFile(context, sourcePath, fileName);
        if (file.exists()) {
            installed = RePlugin.install(sb.toString());
        }
        if (installed != null) {
            final File source = new File(sourcePath);
            if (source.exists()) {
                source.delete();
            }
        }
        return installed;
    }

    public void installPlugin(final Context context, final boolean showProgress) {
        // The first call creates downloadHandler with new Handler(), which binds to the calling
        // thread's Looper, so that thread needs a Looper (normally the main thread). The handler's
        // messages are then processed there.
        this.showProgress = showProgress;
        if (this.showProgress) {
            // The dialog is cancelable. Cancelling only drops the reference through
            // onProgressCancel; the install carries on without a visible dialog.
            if (this.progressDialog == null) {
                this.progressDialog = ProgressDialog.show(context, "\u6b63\u5728\u5b89\u88c5\u76f4\u64ad\u63d2\u4ef6...", "", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        PluginManager.this.onProgressCancel(dialogInterface);
                    }
                });
            }
            else if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
        if (this.downloadHandler == null) {
            this.downloadHandler = new Handler() {
                @Override
                public void handleMessage(final Message message) {
                    super.handleMessage(message);
                    // Message codes mirror installState: 1 progress, 2 downloaded, 3 installed, 4
                    // finished, 5 failed.
                    if (message.what == 1) {
                        if (!PluginManager.this.downloadStarted) {
                            PluginManager.this.downloadStarted = true;
                            final Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("beginDownload");
                            intent.putExtra("progress", 0);
                            PluginManager.this.getContext().sendBroadcast(intent);
                            AnalyticsTracker.onPluginDownloadBegin();
                        }
                        // The percentage comes from the scaled values sendProgress posts; for
                        // example, arg1 2500 of arg2 10000 gives 25%, and integer division drops
                        // any fraction.
                        PluginManager.this.updateProgressMessage("\u6b63\u5728\u4e0b\u8f7d\u76f4\u64ad\u63d2\u4ef6\uff1a" + message.arg1 * 100 / message.arg2 + "%");
                    }
                    else if (message.what != 2) {
                        if (message.what == 3) {
                            AnalyticsTracker.onPluginInstalled();
                            final Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("pluginInstalled");
                            PluginManager.this.getContext().sendBroadcast(intent);
                            PluginManager.this.updateProgressMessage("\u5b89\u88c5\u6210\u529f\uff0c\u6b63\u5728\u542f\u52a8...");
                        }
                        else if (message.what == 4) {
                            // The pluginInstalled broadcast and the version toast, with
                            // message.obj as the version, only follow a run that actually
                            // downloaded; a run with no update just closes the dialog. Either way
                            // the state returns to 0, so installPlugin accepts a new run.
                            if (PluginManager.this.downloadStarted) {
                                final Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("pluginInstalled");
                                PluginManager.this.getContext().sendBroadcast(intent);
                                if (PluginManager.this.showProgress) {
                                    OtherUtilities.showToastText(PluginManager.this.getContext(), "\u63d2\u4ef6\u7248\u672c\u5df2\u66f4\u65b0\u5230\uff1a" + message.obj);
                                }
                                PluginManager.this.downloadStarted = false;
                            }
                            PluginManager.this.dismissProgress();
                            PluginManager.this.installState = 0;
                        }
                        else if (message.what == 5) {
                            // The failure toast appears only when the run was started with
                            // showProgress; the dialog closes and the state returns to 0.
                            if (PluginManager.this.showProgress) {
                                OtherUtilities.showToastText(PluginManager.this.getContext(), "");
                            }
                            PluginManager.this.dismissProgress();
                            PluginManager.this.installState = 0;
                        }
                    }
                    else {
                        // Message 2: the download has finished and the install is starting.
                        AnalyticsTracker.onPluginDownloaded();
                        AnalyticsTracker.onPluginInstallStart();
                        PluginManager.this.updateProgressMessage("\u6b63\u5728\u5b89\u88c5\u63d2\u4ef6...");
                    }
                }
            };
        }
        // Busy check: a run that is in progress, or not yet acknowledged by the handler, blocks a
        // new one, and only a call with showProgress gets the toast. The state returns to 0 only
        // once message 4 or 5 is handled, so requests arriving between the thread's end and that
        // handling are also rejected.
        if (this.installState != 0 || this.installThread != null) {
            if (this.showProgress) {
                OtherUtilities.showToastText(context, "\u6b63\u5728\u4e0b\u8f7d\u5b89\u88c5\u76f4\u64ad\u63d2\u4ef6...");
            }
            return;
        }
        final PluginInstallCallback installCallback = new PluginInstallCallback() {
            @Override
            public void onInstalled(final PluginInfo pluginInfo) {
                // Sets state 4 and hands the handler the version now reported by getPluginVersion
                // as message.obj.
                PluginManager.this.installState = 4;
                if (PluginManager.this.downloadHandler != null) {
                    PluginManager.this.downloadHandler.sendMessage(MessageUtils.getMessage(4, PluginManager.this.getPluginVersion()));
                }
            }

            @Override
            public void onFailed() {
                // Failure analytics are recorded only when a handler exists to receive message 5.
                PluginManager.this.installState = 5;
                if (PluginManager.this.downloadHandler != null) {
                    AnalyticsTracker.onPluginInstallFailed();
                    PluginManager.this.downloadHandler.sendEmptyMessage(5);
                }
            }
        };
        // Download progress goes to sendProgress, which tags it with the current installState.
        final PluginDownloader.ProgressListener progressListener = this::sendProgress;
        this.installThread = new Thread(() -> this.doInstallPlugin(context, progressListener, installCallback));
        this.installThread.start();
    }

    private void onProgressCancel(final DialogInterface dialogInterface) {
        this.progressDialog = null;
    }

    // Posts download progress (scaled down by 1000) under the current install state.
    private void sendProgress(final int progress, final int total) {
        // Message.obtain targets downloadHandler with what set to installState, which is 1 while
        // downloading. For example, 2,500,000 of 10,000,000 becomes arg1 2500 and arg2 10000,
        // which the handler shows as 25%. Without a handler, the message is built but never sent.
        final Message message = Message.obtain(this.downloadHandler, this.installState, progress / 1000, total / 1000);
        if (this.downloadHandler != null) {
            this.downloadHandler.sendMessage(message);
        }
    }

    public void setEventHandler(final Handler eventHandler) {
        // Receives the messages posted by the UI-request overrides and by sendErrorMsg; until it
        // is set, those requests are dropped.
        this.eventHandler = eventHandler;
    }

    public void startPluginInstall(final Context context) {
        // Installs through the singleton without dialog or toasts.
        getInstance().installPlugin(context, false);
    }

    private void updateProgressMessage(final String message) {
        // Does nothing when no dialog is showing, which covers silent runs and a cancelled dialog.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.setMessage(message);
        }
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getNetworkType(final Context context) {
        // Turns the code from getNetworkTypeCode into a label, with code 1 labelled WIFI.
        switch (getNetworkTypeCode(context)) {
            case 1: {
                return "WIFI";
            }
            case 2: {
                return "";
            }
            case 3: {
                return "";
            }
            case 4: {
                return "";
            }
            case 0: {
                return "";
            }
            default: {
                return "";
            }
        }
    }

    private static int getNetworkTypeCode(final Context context) {
        // Returns 0 when there is no active, available network. Wi-Fi comes next: 1 if the Wi-Fi
        // interface is connected or still connecting, even when another network is the active one.
        // Otherwise the telephony type is grouped: LTE gives 4; UMTS, the EVDO and HSPA variants
        // and eHRPD give 3; GPRS, EDGE, CDMA, 1xRTT and iDEN give 2; anything else, including
        // unknown, gives 5.
        int n = 5;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo;
        if (connectivityManager == null || (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) == null || !activeNetworkInfo.isAvailable()) {
            return 0;
        }
        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            final NetworkInfo.State state = networkInfo.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }
        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE: {
                return 4;
            }
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP: {
                return 3;
            }
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN: {
                return 2;
            }
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                return n;
            }
            default: {
                return n;
            }
        }
    }

    public String getSupportedAbis() {
        String[] supportedAbis;
        // Lollipop and later list every ABI in the platform's preference order; older versions
        // only have the two legacy CPU_ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis = Build.SUPPORTED_ABIS;
        }
        else {
            supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        // Each ABI is followed by a comma, so the result ends with one, for example
        // arm64-v8a,armeabi-v7a,armeabi, including the final comma.
        final StringBuilder sb = new StringBuilder();
        for (final String abi : supportedAbis) {
            sb.append(abi).append(',');
        }
        return sb.toString();
    }

    public boolean isValidString(final String s) {
        // The prefix test runs only when CheckUtils reports s as non-empty, because && stops at
        // the first false operand.
        return !CheckUtils.stringIsEmpty(s) && s.startsWith("");
    }

    public void updateUserInfo(final UserInfoData oldInfo, final UserInfoData newInfo) throws JSONException {
        // Builds an update request that holds only the fields differing between oldInfo and
        // newInfo, under the server's parameter names: birth as birthday, relationship as
        // emotional_state, personality as temperament and place as places.
        final ApiParams apiParams = new ApiParams();
        apiParams.setUrl("spectator/updateSpectatorInfo.do");
        apiParams.setApiType(HttpType.UPDATE_USER_INFO);
        boolean changed = false;
        if (!newInfo.getNickName().equals(oldInfo.getNickName())) {
            apiParams.put("nickName", newInfo.getNickName());
            changed = true;
        }
        if (newInfo.getBirth() != oldInfo.getBirth()) {
            apiParams.put("birthday", String.valueOf(newInfo.getBirth()));
            changed = true;
        }
        if (!newInfo.getSign().equals(oldInfo.getSign())) {
            apiParams.put("signature", newInfo.getSign());
            changed = true;
        }
        if (newInfo.getRelationship() != oldInfo.getRelationship()) {
            apiParams.put("emotional_state", String.valueOf(newInfo.getRelationship()));
            changed = true;
        }
        if (newInfo.getPersonality() != oldInfo.getPersonality()) {
            apiParams.put("temperament", newInfo.getPersonality());
            changed = true;
        }
        if (newInfo.getHeight() != oldInfo.getHeight()) {
            apiParams.put("height", String.valueOf(newInfo.getHeight()));
            changed = true;
        }
        if (newInfo.getWeight() != oldInfo.getWeight()) {
            apiParams.put("weight", String.valueOf(newInfo.getWeight()));
            changed = true;
        }
        if (!newInfo.getHobby().equals(oldInfo.getHobby())) {
            apiParams.put("hobby", newInfo.getHobby());
            changed = true;
        }
        if (!newInfo.getPlace().equals(oldInfo.getPlace())) {
            apiParams.put("places", newInfo.getPlace());
            changed = true;
        }
        // An avatar URL change marks the info as changed without adding a parameter, so it alone
        // still triggers the cache write and the request below.
        if (!newInfo.getAvatar().getPicUrl().equals(oldInfo.getAvatar().getPicUrl())) {
            changed = true;
        }
        // With no difference, nothing is sent or saved. Otherwise the new info's JSON is cached in
        // the config under user_info_json before the request starts, so the cache holds the new
        // values whatever the request's outcome.
        if (changed) {
            getInstance().getConfig().put("user_info_json", newInfo.getJsonObjctFromData().toString());
            new UpdateInfoModelImpl().updateUserInfo(apiParams);
        }
    }

    public void updateThumb(final String imgPath) {
        new UpdateInfoModelImpl().updateThumb(imgPath);
    }
}
