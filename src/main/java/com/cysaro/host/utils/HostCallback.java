/*
 * Lists the services the host supplies to the plugin: opening host screens, IM connection and
 * chat-room messaging through RongIMClient, payment and recharge, the coin balance, signaling
 * checks and event reporting. An implementation is stored with HostCommUtils.setHostCallback and
 * read back through getHostCallback. HostCommUtils itself calls getAPKChannel and getUserCoins on
 * it, and returns null for the channel while no callback is set.
 */
package com.cysaro.host.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.cysaro.host.utils.common.ILiveCloseListener;

import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * 插件调用宿主的接口（宿主实现，经 HostCommUtils.setHostCallback 交给插件）
 */
public interface HostCallback {
    void startSearchActivity();

    void startLiveActivity(HotBean hotBean);

    void openConversationWindow(Bundle data);

    void openUserInfoActivity(Bundle data);

    String getString(int resId);

    void sendErrorMsg();

    void connectRongIM(Context context);

    void registerMessageType(Class<? extends MessageContent> clazz);

    void addEventHandler(Handler handler);

    void removeEventHandler(Handler handler);

    /**
     * The outcome of joining arrives through the callback rather than as a return value, and
     * quitChatRoom reports the same way.
     */
    void joinChatRoom(String roomId, int defMessageCount, RongIMClient.OperationCallback callback);

    void quitChatRoom(RongIMClient.OperationCallback callback);

    void sendMessage(MessageContent content);

    void sendUserModel(UserMode userMode);

    String getAPKChannel();

    int getPayCode(int payType);

    void doPay(String payParams, int payType, Handler handler, Activity activity);

    ILiveCloseListener getLiveCloseListener();

    void sendPluginLoginResult(int result, long endTime);

    void openRechargeActivity(Activity activity, int paySrcType);

    void openVideoPayActivity(Activity activity, Bundle bundle);

    void sendSignature(int type, Map<String, Object> params);

    void checkSignalingAlive(int type);

    int getUnreadMsgCount();

    boolean isRechargeSuccess();

    void openPresentDialog(Activity activity, Bundle bundle);

    double getUserCoins();

    void setUserCoins(double coins);

    void onEvent(int eventId, String... args);

    void LogOut();

    void insertRongMessage(String extraCall, TextMessage message, String targetId, String senderId);
}
