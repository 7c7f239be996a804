// Stand-in for the Agora Signaling SDK (not available): logs in with an app id and account,
// keeps the invites and instant messages it is asked to send (getSentInvites, getSentMessages),
// and hands an incoming invite to its callback (receiveInvite, called by a run or test in place
// of the signalling server). Nothing is sent while logged out.
package io.agora;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AgoraAPIOnlySignal {
    private static final String TAG = "AgoraSignal";

    public interface CallBack {
        void onInviteReceived(String channelID, String account, int uid, String extra);
    }

    /** One signal sent: kind is invite, accept, refuse, end or message. */
    public static final class Sent {
        public final String kind;
        public final String channel;
        public final String account;
        public final String extra;

        Sent(String kind, String channel, String account, String extra) {
            this.kind = kind;
            this.channel = channel;
            this.account = account;
            this.extra = extra;
        }
    }

    private CallBack callback;
    private String appId;
    private String account;
    private final List<Sent> invites = new ArrayList<>();
    private final List<Sent> messages = new ArrayList<>();

    public synchronized void callbackSet(CallBack callback) {
        this.callback = callback;
    }

    /** Returns whether the login succeeded: it needs an app id and an account. */
    public synchronized boolean login(String appId, String account) {
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(account);
        this.appId = ok ? appId : null;
        this.account = ok ? account : null;
        Log.d(TAG, "login " + account + ": " + (ok ? "ok" : "failed"));
        return ok;
    }

    public synchronized void logout() {
        appId = null;
        account = null;
    }

    public synchronized boolean isOnline() {
        return account != null;
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized String getAccount() {
        return account;
    }

    public void channelInviteUser2(String channelID, String account, String extra) {
        record(invites, "invite", channelID, account, extra);
    }

    public void channelInviteAccept(String channelID, String account, int uid, String extra) {
        record(invites, "accept", channelID, account, extra);
    }

    public void channelInviteRefuse(String channelID, String account, int uid, String extra) {
        record(invites, "refuse", channelID, account, extra);
    }

    public void channelInviteEnd(String channelID, String account, int uid) {
        record(invites, "end", channelID, account, null);
    }

    /**
     * uid and msgID are ignored and the message is only kept here, unlike the Agora SDK, which
     * sends it through its server.
     */
    public void messageInstantSend(String account, int uid, String msg, String msgID) {
        record(messages, "message", null, account, msg);
    }

    public synchronized List<Sent> getSentInvites() {
        return new ArrayList<>(invites);
    }

    public synchronized List<Sent> getSentMessages() {
        return new ArrayList<>(messages);
    }

    /** Delivers an invite from another account; returns false when logged out. */
    public boolean receiveInvite(String channelID, String fromAccount, String extra) {
        CallBack cb;
        synchronized (this) {
            if (account == null) {
                return false;
            }
            cb = callback;
        }
        if (cb != null) {
            cb.onInviteReceived(channelID, fromAccount, 0, extra);
        }
        return true;
    }

    private synchronized void record(List<Sent> list, String kind, String channel, String to, String extra) {
        if (account == null) {
            Log.d(TAG, kind + " to " + to + " dropped: not logged in");
            return;
        }
        list.add(new Sent(kind, channel, to, extra));
        Log.d(TAG, "sent " + kind + " to " + to);
    }
}
