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

public final class PluginManager implements HostCallback {

    private static class InstanceHolder {
        private static PluginManager instance = new PluginManager();
    }

    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    public interface PluginStateListener {
    }

    public static int versionCode;
    private Activity currentActivity;
    private Handler downloadHandler;
    private boolean downloadStarted;
    private boolean errorSent;
    private long endTime;
    private Handler eventHandler;
    private int installState;
    Thread installThread;
    private LoginSuccessListener loginListener;
    private ProgressDialog progressDialog;
    public PluginManager.PluginStateListener pluginListener;
    private long startTime;
    private boolean showProgress;
    public static int retryCount;

    static {
        PluginManager.versionCode = 1;
        PluginManager.retryCount = 0;
    }

    private PluginManager() {
        super();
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
        if (this.eventHandler != null) {
            final Message message = new Message();
            message.what = 103;
            this.eventHandler.sendMessage(message);
        }
    }

    @Override
    public void startLiveActivity(final HotBean hotBean) {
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
        if (this.eventHandler != null) {
            final Message message = new Message();
            message.what = 102;
            message.setData(data);
            this.eventHandler.sendMessage(message);
        }
    }

    @Override
    public void openUserInfoActivity(final Bundle data) {
        if (this.eventHandler != null) {
            final Message message = new Message();
            message.what = 105;
            message.setData(data);
            this.eventHandler.sendMessage(message);
        }
    }

    public void startPrivateConversation(final Context context, final Bundle bundle) {
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, bundle.getString(""), bundle.getString("title"), bundle);
    }

    public void openUserSpace(final BaseActivity baseActivity, final Bundle bundle) {
        try {
            final String string = bundle.getString("meetId");
            if (!TextUtils.isEmpty(string)) {
                PrefsUtil.putLong("othersHome_userId", Long.valueOf(string));
                baseActivity.openActivity(OthersHomeActivity.class);
                return;
            }
            if (RePlugin.isPluginInstalled("com.cysaro.plugin")) {
                final Intent intent = RePlugin.createIntent("com.cysaro.plugin", "com.cysaro.plugin.body.ui.mine.UserSpaceActivity");
                bundle.putString("city", MyApplication.user.getCity());
                intent.putExtra("data", bundle);
                RePlugin.startActivity(baseActivity, intent);
                AnalyticsTracker.onUserSpaceOpened();
            } else {
                Toast.makeText(baseActivity, "", 1).show();
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getString(final int n) {
        if (this.getContext2() != null) {
            return this.getContext2().getResources().getString(n);
        }
        return null;
    }

    @Override
    public void sendErrorMsg() {
        HostCommUtils.getInstance().setmUserMode(null);
        if (this.eventHandler != null && !this.errorSent) {
            this.errorSent = true;
            this.eventHandler.sendEmptyMessageDelayed(104, 2000L);
        }
    }

    @Override
    public void connectRongIM(final Context context) {
        AppLog.d("BaseManager", "\u81ea\u52a8\u767b\u5f55\u6210\u529f");
        this.errorSent = false;
        if (this.loginListener != null) {
            this.loginListener.onLoginSuccess();
        }
    }

    @Override
    public void registerMessageType(final Class<? extends MessageContent> clazz) {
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
    public void joinChatRoom(final String s, final int n, final RongIMClient.OperationCallback operationCallback) {
        RongManager.instance.joinChatRoom(s, n, operationCallback);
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
    public void sendUserModel(final UserMode mmode) {
        HostCommUtils.getInstance().setmUserMode(mmode);
    }

    @Override
    public String getAPKChannel() {
        return AppConstants.channel;
    }

    @Override
    public int getPayCode(final int n) {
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
        return (n == 2) ? 2 : n2;
    }

    @Override
    public void doPay(final String s, final int n, final Handler handler, final Activity activity) {
        if (n == 2) {
            try {
                final WeChatPayData data = new WeChatPayData().setDataByJson(new JSONObject(s));
                WXPayEntryActivity.appId = data.getAppId();
                final IWXAPI api = WXAPIFactory.createWXAPI(activity, data.getAppId());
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
        else if (n == 1) {
            new Thread(() -> {
                final String result = new PayTask(activity).pay(s, true);
                handler.sendMessage(MessageUtils.getMessage(106, result));
            }).start();
        }
    }

    @Override
    public ILiveCloseListener getLiveCloseListener() {
        if (this.currentActivity != null && (this.currentActivity instanceof VideoPayActivity || this.currentActivity instanceof GiftActivity)) {
            return (ILiveCloseListener) this.currentActivity;
        }
        return null;
    }

    @Override
    public void sendPluginLoginResult(final int n, final long longValue) {
        if (n == 19) {
            final Intent intent = new Intent();
            intent.setFlags(268435456);
            intent.setAction("pluginLoginSuccess");
            intent.putExtra("endTime", longValue);
            getContext2().sendBroadcast(intent);
            AnalyticsTracker.onPluginLoginSuccess();
        }
        else if (n == 20) {
            final Intent intent2 = new Intent();
            intent2.setFlags(268435456);
            intent2.setAction("pluginLoginFail");
            getContext2().sendBroadcast(intent2);
            AnalyticsTracker.onPluginLoginFail();
        }
    }

    @Override
    public void openRechargeActivity(final Activity activity, final int b) {
        final Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("int_jump_class_after_buy_coin_success", 3);
        intent.putExtra("paySrcType", b);
        MyApplication.returnClassAfterPay = null;
        activity.startActivity(intent);
    }

    @Override
    public void openVideoPayActivity(final Activity activity, final Bundle bundle) {
        final Intent intent = new Intent(activity, VideoPayActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        activity.startActivityForResult(intent, bundle.getInt("result_code"));
    }

    @Override
    public void sendSignature(final int n, final Map<String, Object> map) {
        if (AgoraCallUtil.shouldCheckSignaling()) {
            AgoraCallUtil.loginSignaling(this.getContext2(), MyApplication.dataConfig.getAgoraAppId());
        }
        final String string = map.get("callId").toString();
        final String string2 = map.get("channel").toString();
        final String string3 = map.get("userId").toString();
        switch (n) {
            case 0: {
                final JsonObject jsonObject = new JsonObject();
                final User user = MyApplication.user;
                jsonObject.addProperty("user_id", user.getUserId().toString());
                jsonObject.addProperty("nickname", user.getNickname());
                jsonObject.addProperty("head_url", user.getHeadUrl());
                jsonObject.addProperty("call_id", string);
                jsonObject.addProperty("strategyId", map.get("strategyId").toString());
                jsonObject.addProperty("needWait", "1");
                final String string4 = map.get("city").toString();
                String s;
                if (CheckUtils.stringIsEmpty(string4)) {
                    s = "";
                }
                else {
                    s = string4;
                }
                jsonObject.addProperty("city", s);
                SignalingService.signal.channelInviteUser2(string2, string3, jsonObject.toString());
                break;
            }
            case 1: {
                SignalingService.signal.channelInviteAccept(string2, string3, 0, "");
                break;
            }
            case 2: {
                String string5 = "";
                if (map.get("isBusy") != null && TextUtils.equals(map.get("isBusy").toString(), "1")) {
                    final JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("isBusy", "1");
                        string5 = jsonObject2.toString();
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                SignalingService.signal.channelInviteRefuse(string2, string3, 0, string5);
                break;
            }
            case 4: {
                AppLog.d("SignalLog", "come here to send message");
                SignalingService.signal.messageInstantSend(string3, 0, map.get("message").toString(), "");
                break;
            }
            case 3: {
                AppLog.d("SignalLog", "come here to send end signal");
                SignalingService.signal.channelInviteEnd(string2, string3, 0);
                break;
            }
        }
    }

    @Override
    public void checkSignalingAlive(final int n) {
        if (AgoraCallUtil.shouldCheckSignaling()) {
            if (n == 0) {
                AgoraCallUtil.loginSignaling(this.getContext2(), MyApplication.dataConfig.getAgoraAppId());
            }
            else if (n == 1) {
                AgoraCallUtil.restartSignaling(this.getContext2(), MyApplication.dataConfig.getAgoraAppId());
            }
        }
    }

    @Override
    public int getUnreadMsgCount() {
        return 0;
    }

    @Override
    public boolean isRechargeSuccess() {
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
    public void onEvent(final int n, final String... array) {
        AnalyticsTracker.onEvent(n, array);
    }

    @Override
    public void LogOut() {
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
        if (BaseActivity.topActivity != null) {
            PrefsUtil.putBoolean("News_clear", true);
            final Intent intent = new Intent(this.getContext2(), LoadingActivity.class);
            intent.addFlags(67108864);
            BaseActivity.topActivity.startActivity(intent);
            PrefsUtil.putBoolean("is_regist_new", false);
            Toast.makeText(BaseActivity.topActivity, "\u8be5\u8d26\u6237\u5728\u522b\u7684\u5730\u65b9\u767b\u9646\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", 0).show();
        }
    }

    @Override
    public void insertRongMessage(final String s, final TextMessage textMessage, final String s2, final String s3) {
        String extra;
        try {
            extra = new JSONObject().put("extracall", s).toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            extra = null;
        }
        textMessage.setExtra(extra);
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, s2, s3, textMessage);
    }

    public void startVideoChat(final Context context, final String s, final JSONObject jsonObject) {
        if (RePlugin.isPluginInstalled("com.cysaro.plugin")) {
            final UserMode mmode = HostCommUtils.getInstance().getmUserMode();
            RongIM.getInstance().setCurrentUserInfo(new UserInfo(mmode.getRcId(), mmode.getNickname(), Uri.parse(mmode.getAvatar())));
            final Intent intent = RePlugin.createIntent("com.cysaro.plugin", "com.cysaro.plugin.body.ui.video1to1.VideoChatViewActivity");
            intent.addFlags(335544320);
            intent.putExtra("userId", jsonObject.optString("user_id"));
            intent.putExtra("nickname", jsonObject.optString("nickname"));
            intent.putExtra("imgUrl", jsonObject.optString("head_url"));
            intent.putExtra("", jsonObject.optString(""));
            intent.putExtra("roomId", s);
            intent.putExtra("callId", jsonObject.optString("call_id"));
            intent.putExtra("city", this.getConfig().getString("city", ""));
            int b = 0;
            if (jsonObject.has("isPlugin")) {
                b = 1;
            }
            else if (jsonObject.has("isServer")) {
                b = 2;
                intent.putExtra("policyId", jsonObject.optString("policyId"));
            }
            intent.putExtra("type", b);
            RePlugin.startActivity(context, intent);
        }
    }

    public String getPluginVersion() {
        final PluginInfo pluginInfo = RePlugin.getPluginInfo("com.cysaro.plugin");
        if (pluginInfo != null) {
            return String.valueOf(pluginInfo.getHighInterfaceApi()) + "." + pluginInfo.getLowInterfaceApi() + "." + pluginInfo.getVersion();
        }
        return "1.0.0";
    }

    public String getAppVersionName(final Context context) {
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
        String string = "";
        try {
            string = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.getString("RONG_CLOUD_APP_KEY");
            return string;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return string;
        }
    }

    public Context getContext2() {
        return HostCommUtils.getInstance().getContext();
    }

    public Config getConfig() {
        return HostCommUtils.getInstance().getSpConfig();
    }

    public void init2(final Application application) {
        SharedPreferencesUtils.init(application);
        final String string = SharedPreferencesUtils.getString("netconfig", "", "");
        HostCommUtils.getInstance().init(application, "www.server.example", "1.0", string);
        HostCommUtils.getInstance().setHostCallback(this);
        SdkInitializer.getInstance().init(application);
        this.getConfig().put("host_version", this.getAppVersionName(application));
        this.getConfig().put("cysaro_version", 2);
        HostCommUtils.getInstance().setLastCallingUserId("");
        HostCommUtils.getInstance().setEnable();
    }

    private void copyPluginFile(final Context context, final String sourcePath, final String fileName) {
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
        final List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
        return runningTasks != null && runningTasks.size() > 0 && className.equals(runningTasks.get(0).topActivity.getClassName());
    }

    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    private void doInstallPlugin(final Context context, final PluginDownloader.ProgressListener progressListener, final PluginInstallCallback pluginInstallCallback) {
        AppLog.d("info", "come here to install plugin");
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
        final PluginUpdateData check_ver = PluginDownloader.checkUpdate(context, apiParams.getUrl(), appVersionName, pluginVersion, "1");
        if (check_ver == null || TextUtils.isEmpty(check_ver.purl)) {
            AppLog.d("info", "checkPluginNewVersion \u6ca1\u6709\u65b0\u7248\u672c");
            this.installState = 0;
            pluginInstallCallback.onInstalled(pluginInfo);
            this.installThread = null;
            return;
        }
        AppLog.d("info", "checkPluginNewVersion pluginUpdateData pver: " + check_ver.pver + " purl: " + check_ver.purl);
        PluginDownloader.downloadPlugin(check_ver.purl, progressListener);
        this.installState = 2;
        this.downloadHandler.sendEmptyMessage(this.installState);
        final File file = new File(PluginDownloader.getDownloadPath());
        if (!file.exists()) {
            this.installState = 0;
            pluginInstallCallback.onFailed();
            this.installThread = null;
            return;
        }
        final PluginInfo install = RePlugin.install(file.getAbsolutePath());
        if (install != null) {
            this.installState = 3;
            this.downloadHandler.sendEmptyMessage(this.installState);
            if (pluginInstallCallback != null) {
                pluginInstallCallback.onInstalled(install);
            }
            this.installThread = null;
        }
        else if (pluginInstallCallback != null) {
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

    public void jumpToWelcome(final Activity activity, final boolean b, final boolean b2) {
        if (RePlugin.isPluginInstalled("com.cysaro.plugin")) {
            final Intent intent = RePlugin.createIntent("com.cysaro.plugin", "com.cysaro.plugin.body.ui.welcome.WelcomeActivity");
            intent.putExtra("userid", MyApplication.getCurrentUserId().toString());
            intent.putExtra("token", MyApplication.getToken());
            intent.putExtra("AutoFinish", b);
            intent.putExtra("imei", MyApplication.phoneInfo.imei);
            intent.putExtra("isLogin", b2);
            AppLog.d("info", "come here to jump");
            RePlugin.startActivity(activity, intent);
        }
        else {
            Toast.makeText(activity, "com.cysaro.plugin \u672a\u5b89\u88c5", 1).show();
            if (MyApplication.isActualVip()) {
                this.installPlugin(activity, false);
            }
        }
    }

    public PluginInfo installPluginFile(final Context context, final String s, final String s2) {
        PluginInfo install = null;
        final StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath()).append(File.separator).append(s2);
        final File file = new File(sb.toString());
        if (file.exists()) {
            file.delete();
        }
        this.copyPluginFile(context, s, s2);
        if (file.exists()) {
            install = RePlugin.install(sb.toString());
        }
        if (install != null) {
            final File file2 = new File(s);
            if (file2.exists()) {
                file2.delete();
            }
        }
        return install;
    }

    public void installPlugin(final Context context, final boolean b) {
        this.showProgress = b;
        if (this.showProgress) {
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
                    if (message.what == 1) {
                        if (!PluginManager.this.downloadStarted) {
                            PluginManager.this.downloadStarted = true;
                            final Intent intent = new Intent();
                            intent.setFlags(268435456);
                            intent.setAction("beginDownload");
                            intent.putExtra("progress", 0);
                            PluginManager.this.getContext2().sendBroadcast(intent);
                            AnalyticsTracker.onPluginDownloadBegin();
                        }
                        PluginManager.this.updateProgressMessage("\u6b63\u5728\u4e0b\u8f7d\u76f4\u64ad\u63d2\u4ef6\uff1a" + message.arg1 * 100 / message.arg2 + "%");
                    }
                    else if (message.what != 2) {
                        if (message.what == 3) {
                            AnalyticsTracker.onPluginInstalled();
                            final Intent intent2 = new Intent();
                            intent2.setFlags(268435456);
                            intent2.setAction("pluginInstalled");
                            PluginManager.this.getContext2().sendBroadcast(intent2);
                            PluginManager.this.updateProgressMessage("\u5b89\u88c5\u6210\u529f\uff0c\u6b63\u5728\u542f\u52a8...");
                        }
                        else if (message.what == 4) {
                            if (PluginManager.this.downloadStarted) {
                                final Intent intent3 = new Intent();
                                intent3.setFlags(268435456);
                                intent3.setAction("pluginInstalled");
                                PluginManager.this.getContext2().sendBroadcast(intent3);
                                if (PluginManager.this.showProgress) {
                                    OtherUtilities.showToastText(PluginManager.this.getContext2(), "\u63d2\u4ef6\u7248\u672c\u5df2\u66f4\u65b0\u5230\uff1a" + message.obj);
                                }
                                PluginManager.this.downloadStarted = false;
                            }
                            PluginManager.this.dismissProgress();
                            PluginManager.this.installState = 0;
                        }
                        else if (message.what == 5) {
                            if (PluginManager.this.showProgress) {
                                OtherUtilities.showToastText(PluginManager.this.getContext2(), "");
                            }
                            PluginManager.this.dismissProgress();
                            PluginManager.this.installState = 0;
                        }
                    }
                    else {
                        AnalyticsTracker.onPluginDownloaded();
                        AnalyticsTracker.onPluginInstallStart();
                        PluginManager.this.updateProgressMessage("\u6b63\u5728\u5b89\u88c5\u63d2\u4ef6...");
                    }
                }
            };
        }
        if (this.installState != 0 || this.installThread != null) {
            if (this.showProgress) {
                OtherUtilities.showToastText(context, "\u6b63\u5728\u4e0b\u8f7d\u5b89\u88c5\u76f4\u64ad\u63d2\u4ef6...");
            }
            return;
        }
        final PluginInstallCallback installCallback = new PluginInstallCallback() {
            @Override
            public void onInstalled(final PluginInfo pluginInfo) {
                PluginManager.this.installState = 4;
                if (PluginManager.this.downloadHandler != null) {
                    PluginManager.this.downloadHandler.sendMessage(MessageUtils.getMessage(4, PluginManager.this.getPluginVersion()));
                }
            }

            @Override
            public void onFailed() {
                PluginManager.this.installState = 5;
                if (PluginManager.this.downloadHandler != null) {
                    AnalyticsTracker.onPluginInstallFailed();
                    PluginManager.this.downloadHandler.sendEmptyMessage(5);
                }
            }
        };
        final PluginDownloader.ProgressListener progressListener = (n, n2) -> this.sendProgress(n, n2);
        this.installThread = new Thread(() -> this.doInstallPlugin(context, progressListener, installCallback));
        this.installThread.start();
    }

    private void onProgressCancel(final DialogInterface dialogInterface) {
        this.progressDialog = null;
    }

    // Posts download progress (scaled down by 1000) under the current install state.
    private void sendProgress(final int n, final int n2) {
        final Message message = Message.obtain(this.downloadHandler, this.installState, n / 1000, n2 / 1000);
        if (this.downloadHandler != null) {
            this.downloadHandler.sendMessage(message);
        }
    }

    public void setEventHandler(final Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void startPluginInstall(final Context context) {
        getInstance().installPlugin(context, false);
    }

    private void updateProgressMessage(final String message) {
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

    public String getNetworkType2(final Context context) {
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
        int n = 5;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo;
        if (connectivityManager == null || (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) == null || !activeNetworkInfo.isAvailable()) {
            return 0;
        }
        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
        if (networkInfo != null) {
            final NetworkInfo.State state = networkInfo.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }
        switch (((TelephonyManager) context.getSystemService("phone")).getNetworkType()) {
            case 13: {
                return 4;
            }
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15: {
                return 3;
            }
            case 1:
            case 2:
            case 4:
            case 7:
            case 11: {
                return 2;
            }
            case 0: {
                return n;
            }
            default: {
                return n;
            }
        }
    }

    public String getSupportedAbis() {
        String[] supported_ABIS;
        if (Build.VERSION.SDK_INT >= 21) {
            supported_ABIS = Build.SUPPORTED_ABIS;
        }
        else {
            supported_ABIS = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        final StringBuilder sb = new StringBuilder();
        final String[] array = supported_ABIS;
        for (int length = array.length, i = 0; i < length; ++i) {
            sb.append(array[i]).append(',');
        }
        return sb.toString();
    }

    public boolean isValidString(final String s) {
        return !CheckUtils.stringIsEmpty(s) && s.startsWith("");
    }

    public void updateUserInfo2(final UserInfoData userInfoData, final UserInfoData userInfoData2) throws JSONException {
        final ApiParams apiParams = new ApiParams();
        apiParams.setUrl("spectator/updateSpectatorInfo.do");
        apiParams.setApiType(HttpType.UPDATE_USER_INFO);
        boolean b = false;
        if (!userInfoData2.getNickName().equals(userInfoData.getNickName())) {
            apiParams.put("nickName", userInfoData2.getNickName());
            b = true;
        }
        if (userInfoData2.getBirth() != userInfoData.getBirth()) {
            apiParams.put("birthday", new StringBuilder().append(userInfoData2.getBirth()).toString());
            b = true;
        }
        if (!userInfoData2.getSign().equals(userInfoData.getSign())) {
            apiParams.put("signature", userInfoData2.getSign());
            b = true;
        }
        if (userInfoData2.getRelationship() != userInfoData.getRelationship()) {
            apiParams.put("emotional_state", new StringBuilder().append(userInfoData2.getRelationship()).toString());
            b = true;
        }
        if (userInfoData2.getPersonality() != userInfoData.getPersonality()) {
            apiParams.put("temperament", userInfoData2.getPersonality());
            b = true;
        }
        if (userInfoData2.getHeight() != userInfoData.getHeight()) {
            apiParams.put("height", new StringBuilder().append(userInfoData2.getHeight()).toString());
            b = true;
        }
        if (userInfoData2.getWeight() != userInfoData.getWeight()) {
            apiParams.put("weight", new StringBuilder().append(userInfoData2.getWeight()).toString());
            b = true;
        }
        if (!userInfoData2.getHobby().equals(userInfoData.getHobby())) {
            apiParams.put("hobby", userInfoData2.getHobby());
            b = true;
        }
        if (!userInfoData2.getPlace().equals(userInfoData.getPlace())) {
            apiParams.put("places", userInfoData2.getPlace());
            b = true;
        }
        if (!userInfoData2.getAvatar().getPicUrl().equals(userInfoData.getAvatar().getPicUrl())) {
            b = true;
        }
        if (b) {
            getInstance().getConfig().put("user_info_json", userInfoData2.getJsonObjctFromData().toString());
            new UpdateInfoModelImpl().updateUserInfo(apiParams);
        }
    }

    public void updateThumb2(final String s) {
        new UpdateInfoModelImpl().updateThumb(s);
    }
}
