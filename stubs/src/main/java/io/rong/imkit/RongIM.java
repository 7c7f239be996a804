// Stand-in for the RongCloud IMKit (not available): the app-facing front of the in-memory
// RongIMClient. Opening a conversation shows nothing; it is recorded (see getLastConversation)
// and marks that conversation read.
package io.rong.imkit;

import android.content.Context;
import android.os.Bundle;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Forwards each call to the RongIMClient singleton, so both classes share one connection and one
 * message store.
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private volatile UserInfo currentUserInfo;
    private volatile Conversation lastConversation;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderId, MessageContent content) {
        return RongIMClient.getInstance().insertMessage(type, targetId, senderId, content);
    }

    /**
     * The context and extras are ignored here, while RongCloud IMKit uses the context to open a
     * conversation screen.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle extras) {
        lastConversation = new Conversation(type, targetId, title);
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
    }

    public Conversation getLastConversation() {
        return lastConversation;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }
}
