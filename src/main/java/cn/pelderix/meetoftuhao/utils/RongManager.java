/*
 * Singleton that keeps at most one current chat room. chatRoomId is set only after a join succeeds
 * and is cleared before any quit, so received messages are forwarded only while a joined room is
 * current. The IM receive listener is installed once, when the instance is created during class
 * initialisation.
 */
package cn.pelderix.meetoftuhao.utils;

import android.os.Handler;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天室：加入、退出、发送；收到的当前聊天室消息以 MSG_CHAT_ROOM_MESSAGE（obj 为 Message）发给每个已添加的 Handler
 */
public class RongManager {
    public static final int MSG_CHAT_ROOM_MESSAGE = 1;
    public static final RongManager instance = new RongManager();

    /**
     * A copy-on-write list, so handlers can be added or removed while onReceived is looping over
     * them.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is written from IM callbacks and read from whichever thread sends or
     * receives.
     */
    private volatile String chatRoomId;

    private RongManager() {
        RongIMClient.getInstance().setOnReceiveMessageListener((message, left) -> {
            onReceived(message);
            return false;
        });
    }

    public void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public void addEventHandler(Handler handler) {
        // Adding the same handler twice is ignored, so each handler gets a message only once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeEventHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void joinChatRoom(final String roomId, int defMessageCount, final RongIMClient.OperationCallback callback) {
        String previous = chatRoomId;
        // When switching rooms, the old one is quit without waiting, and chatRoomId is cleared
        // first so its messages stop being forwarded at once. Joining the current room again does
        // not quit it.
        if (previous != null && !previous.equals(roomId)) {
            chatRoomId = null;
            RongIMClient.getInstance().quitChatRoom(previous, null);
        }
        RongIMClient.getInstance().joinChatRoom(roomId, defMessageCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // Set only on success. After a failed join, chatRoomId is null if a switch cleared
                // it and unchanged otherwise.
                chatRoomId = roomId;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                AppLog.d("RongManager", "join " + roomId + " failed: " + errorCode);
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void quitChatRoom(RongIMClient.OperationCallback callback) {
        String roomId = chatRoomId;
        // Cleared before the quit so forwarding stops at once, whatever the quit's outcome.
        chatRoomId = null;
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    public void sendMessage(MessageContent content) {
        // Sends to the current room id. All three callbacks are null, so no send result is
        // reported.
        RongIMClient.getInstance().sendMessage(Message.obtain(chatRoomId, Conversation.ConversationType.CHATROOM, content), null, null, null);
    }

    private void onReceived(Message message) {
        // Drops messages that are not chat-room messages or that belong to another room. With no
        // current room, equals(null) is false, so every message is dropped.
        if (message.getConversationType() != Conversation.ConversationType.CHATROOM
                || !message.getTargetId().equals(chatRoomId)) {
            return;
        }
        for (Handler handler : handlers) {
            // Each handler gets its own Message carrying the same IM message, and handles it on
            // its own looper.
            handler.obtainMessage(MSG_CHAT_ROOM_MESSAGE, message).sendToTarget();
        }
    }
}
