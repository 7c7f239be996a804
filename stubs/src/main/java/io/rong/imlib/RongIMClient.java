// Stand-in for the RongCloud IM SDK (not available): an in-memory IM client. There is no IM
// server: connect accepts any non-empty token and the token names the connected user; that
// user's messages are kept per conversation (a chat room's only while it is joined), unread counts
// are computed from the received private ones, and receiveMessage(..) is how a run or test
// delivers an incoming message.
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all client state in one process-wide singleton guarded by its own lock, and calls every
 * callback on the caller's thread after that lock is released, while the RongCloud SDK reports
 * results asynchronously.
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();

    public enum ErrorCode {
        NOT_INIT, NOT_CONNECTED, NOT_IN_CHATROOM
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, TOKEN_INCORRECT
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final Set<Class<? extends MessageContent>> messageTypes = new HashSet<>();

    static {
        messageTypes.add(TextMessage.class);
    }

    private String appKey;
    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private final Map<String, List<Message>> conversations = new LinkedHashMap<>();
    private final Set<String> chatRooms = new HashSet<>();
    private OnReceiveMessageListener receiveListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        INSTANCE.appKey = appKey;
        Log.d(TAG, "init appKey=" + appKey);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        synchronized (messageTypes) {
            messageTypes.add(type);
        }
    }

    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    /**
     * No server checks the token: any non-empty token connects and becomes the user id given to
     * onSuccess, while RongCloud validates the token and returns the user it was issued for.
     */
    private void doConnect(String token, ConnectCallback callback) {
        synchronized (this) {
            if (TextUtils.isEmpty(appKey)) {
                status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            } else if (TextUtils.isEmpty(token)) {
                status = ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
            } else {
                status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                // Connecting as another user discards every stored message of the previous one,
                // and reconnecting with the same token keeps them.
                if (!token.equals(currentUserId)) {
                    conversations.clear();
                }
                currentUserId = token;
            }
        }
        Log.d(TAG, "connect: " + status);
        if (callback == null) {
            return;
        }
        switch (status) {
            case CONNECTED:
                callback.onSuccess(currentUserId);
                break;
            case TOKEN_INCORRECT:
                callback.onTokenIncorrect();
                break;
            default:
                callback.onError(ErrorCode.NOT_INIT);
        }
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public synchronized void disconnect() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        for (String roomId : chatRooms) {
            conversations.remove(key(Conversation.ConversationType.CHATROOM, roomId));
        }
        chatRooms.clear();
    }

    public synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        boolean connected;
        int count = 0;
        synchronized (this) {
            connected = status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
            for (List<Message> messages : conversations.values()) {
                for (Message message : messages) {
                    if (!message.isRead()) {
                        count++;
                    }
                }
            }
        }
        if (connected) {
            callback.onSuccess(count);
        } else {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
    }

    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = conversations.get(key(type, targetId));
        return messages == null ? new ArrayList<Message>() : new ArrayList<>(messages);
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        for (Message message : getMessages(type, targetId)) {
            message.setRead(true);
        }
    }

    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId, String senderId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderId);
        store(message);
        return message;
    }

    /**
     * Nothing goes over a network: a connected send stores the message at once and calls
     * onAttached, then onSuccess, before returning.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        ErrorCode error = null;
        synchronized (this) {
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !chatRooms.contains(message.getTargetId())) {
                error = ErrorCode.NOT_IN_CHATROOM;
            } else {
                message.setSenderUserId(currentUserId);
                store(message);
            }
        }
        Log.d(TAG, "sendMessage to " + message.getTargetId() + ": " + (error == null ? "sent" : error));
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(message, error);
        } else {
            callback.onAttached(message);
            callback.onSuccess(message);
        }
    }

    public void joinChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        boolean joined;
        synchronized (this) {
            joined = status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
            if (joined) {
                chatRooms.add(roomId);
            }
        }
        if (callback == null) {
            return;
        }
        if (joined) {
            callback.onSuccess();
        } else {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        boolean quit;
        synchronized (this) {
            quit = chatRooms.remove(roomId);
            conversations.remove(key(Conversation.ConversationType.CHATROOM, roomId));
        }
        if (callback == null) {
            return;
        }
        if (quit) {
            callback.onSuccess();
        } else {
            callback.onError(ErrorCode.NOT_IN_CHATROOM);
        }
    }

    /**
     * Delivers an incoming message as the IM server would: dropped when not connected, when its
     * body type is not registered, or when it is for a chat room not joined. Private messages are
     * stored unread, sent by the conversation's target unless a sender is set. Returns whether the
     * message was delivered.
     */
    public boolean receiveMessage(Message message) {
        OnReceiveMessageListener listener;
        synchronized (this) {
            boolean registered;
            synchronized (messageTypes) {
                registered = message.getContent() != null && messageTypes.contains(message.getContent().getClass());
            }
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED || !registered
                    || message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !chatRooms.contains(message.getTargetId())) {
                Log.d(TAG, "receiveMessage dropped for " + message.getTargetId());
                return false;
            }
            if (message.getConversationType() != Conversation.ConversationType.CHATROOM) {
                if (message.getSenderUserId() == null) {
                    message.setSenderUserId(message.getTargetId());
                }
                message.setRead(false);
            }
            store(message);
            listener = receiveListener;
        }
        if (listener != null) {
            listener.onReceived(message, 0);
        }
        return true;
    }

    private void store(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> messages = conversations.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            conversations.put(key, messages);
        }
        messages.add(message);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }
}
