/*
 * Decides when Agora signaling is used and manages its login. Signaling applies when live is
 * enabled in the app config and a user is logged in. Login is skipped when a session with the same
 * app id and account is already online. Each incoming invite is handed to the plugin manager to
 * open a video chat, but only once the host plugin has a user mode.
 */
package cn.pelderix.meetoftuhao.module.agoracall.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.utils.AppLog;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.HostCommUtils;

import io.agora.AgoraAPIOnlySignal;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraCallUtil {
    private static final String TAG = "AgoraCallUtil";

    public static boolean isLiveEnabled() {
        return MyApplication.dataConfig.isLiveEnabled();
    }

    /** 直播开启且已登录时才使用信令 */
    public static boolean shouldCheckSignaling() {
        return isLiveEnabled() && MyApplication.user != null;
    }

    /** 以当前用户登录信令；已用同一 appId 和账号在线时不重复登录 */
    public static void loginSignaling(Context context, String agoraAppId) {
        AgoraAPIOnlySignal signal = SignalingService.signal;
        // The account is the user id as text, or null when nobody is logged in.
        String account = MyApplication.user == null ? null : String.valueOf(MyApplication.user.getUserId());
        // An early return here means repeated calls neither replace the callback nor log in a
        // second time.
        if (signal.isOnline() && TextUtils.equals(signal.getAppId(), agoraAppId) && TextUtils.equals(signal.getAccount(), account)) {
            return;
        }
        // The callback keeps only the application context, so it does not hold on to the calling
        // screen.
        final Context appContext = context.getApplicationContext();
        signal.callbackSet((channelID, from, uid, extra) -> onInviteReceived(appContext, channelID, from, extra));
        signal.login(agoraAppId, account);
    }

    public static void restartSignaling(Context context, String agoraAppId) {
        // Logs out before calling loginSignaling, which would otherwise return early when the
        // session matches.
        SignalingService.signal.logout();
        loginSignaling(context, agoraAppId);
    }

    private static void onInviteReceived(Context context, String channelID, String from, String extra) {
        AppLog.d(TAG, "invite from " + from + " to channel " + channelID);
        // Invites are dropped while the host plugin has no user mode.
        if (HostCommUtils.getInstance().getmUserMode() == null) {
            AppLog.d(TAG, "plugin not logged in, invite ignored");
            return;
        }
        try {
            // An empty or null extra becomes an empty JSON object. Text that is not JSON ends in
            // the catch, and the invite is only logged.
            PluginManager.getInstance().startVideoChat(context, channelID, new JSONObject(TextUtils.isEmpty(extra) ? "{}" : extra));
        } catch (JSONException e) {
            AppLog.d(TAG, "invite extra unreadable: " + extra);
        }
    }
}
