/*
 * Tests the PluginManager singleton that links the host app with the plugin installed through
 * RePlugin: download and install, launching the plugin's welcome screen, relaying plugin calls to
 * a host Handler, RongIM chat rooms and Agora signalling. Installs run on pm.installThread, which
 * tests join or poll until it is null; their progress shows up as progress-dialog messages, toasts
 * and broadcasts that Robolectric records. Because the manager is shared, reset() uninstalls the
 * plugin and clears both user records after every test. Tests that need a user call login() to
 * register, save and connect one first.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.*;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import com.cysaro.host.utils.*;
import com.google.gson.Gson;
import com.qihoo360.replugin.RePlugin;
import frame.net.RequestListener;
import frame.net.http.HttpResponse;
import io.agora.AgoraAPIOnlySignal;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.*;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import static io.rong.imlib.model.Conversation.ConversationType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PluginManagerTest extends AppTestBase {
    /**
     * The manager is a singleton, so whatever one test installs or registers stays visible to the
     * next unless reset() clears it.
     */
    private final PluginManager pm = PluginManager.getInstance();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    /**
     * An empty custom message type, registered with the manager so chat-room messages of this
     * class can be delivered and compared by identity.
     */
    public static class Gift extends MessageContent {
    }

    /**
     * Strips the class name to its simple name, since the greedy regex removes everything up to
     * the last dot, then appends each requested extra's value after a space; e.g. keys "userid",
     * "token" give "WelcomeActivity <id> <token>", and an absent extra prints "null".
     */
    private static String started(Intent intent, String... keys) {
        String text = intent.getComponent().getClassName().replaceAll(".*\\.", "");
        for (String key : keys) {
            text += " " + intent.getExtras().get(key);
        }
        return text;
    }

    @After
    public void reset() {
        RePlugin.uninstall("com.cysaro.plugin");
        MyApplication.user = null;
        HostCommUtils.getInstance().setmUserMode(null);
    }

    private String login() {
        JSONObject[] answer = {null};
        ApiRequests.oneKeyRegister("木子李", 1, "1995-06-01", null).request(new RequestListener() {
            public void onRequestSuccess(HttpResponse response, int actionId) {
                answer[0] = response.getJson();
            }

            public void onRequestFailed(int actionId) {
            }
        }, 1, "reg");
        assertTrue(waitFor(() -> answer[0] != null, 5000));
        MyApplication.user = PresentParser.parseUser(answer[0]);
        MyApplication.save();
        // Connecting after saving lets the chat and signalling tests use this user's session.
        MyApplication.connect();
        return MyApplication.user.getUserId().toString();
    }

    private List<String> broadcasts() {
        // Actions of every broadcast sent so far, in the order they were sent.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    private boolean installed() {
        // True once no install thread is running and the plugin reports installed, within 10 s.
        return waitFor(() -> pm.installThread == null && pm.isPluginInstalled(), 10000);
    }

    @Test
    public void updateDownloadsWithProgressThenNoUpdate() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        pm.installPlugin(activity, true);
        // The first worker is captured before the second call, which must not start another
        // download while it runs but only shows the "downloading" toast.
        Thread worker = pm.installThread;
        pm.installPlugin(activity, true);
        assertEquals("正在下载安装直播插件...", ShadowToast.getTextOfLatestToast());
        // The worker posts progress to the main looper; running queued tasks one by one and
        // reading the dialog after each records every message, and the LinkedHashSet keeps their
        // order while dropping repeats.
        worker.join(10000);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        Set<String> texts = new LinkedHashSet<>();
        while (!main.isIdle()) {
            main.runOneTask();
            texts.add(String.valueOf(shadowOf(dialog).getMessage()));
        }
        String shown = String.join("|", texts);
        // The pattern allows any first message, then a single-digit percentage, later steps, 100%,
        // the install message and the final launch message.
        assertTrue(shown, shown.matches("[^|]*\\|正在下载直播插件：\\d%\\|.*\\|正在下载直播插件：100%\\|正在安装插件...\\|安装成功，正在启动..."));
        assertEquals("[beginDownload, pluginInstalled, pluginInstalled]", broadcasts().toString());
        assertEquals("插件版本已更新到：1.2.5", ShadowToast.getTextOfLatestToast());

        // Without the update flag nothing new is downloaded or broadcast, so the count stays at 3.
        pm.installPlugin(activity, false);
        assertTrue(installed());
        assertEquals(3, broadcasts().size());
    }

    @Test
    public void failedDownloadOrInstallResets() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A null archive means the server has none to serve, and 500 zero bytes are not a valid
        // package; each case must clear the thread, dismiss the dialog and delete the partial
        // download without any broadcast.
        for (byte[] archive : new byte[][]{null, new byte[500]}) {
            server.setPluginArchive(archive);
            pm.installPlugin(activity, true);
            assertNotNull(pm.installThread);
            assertTrue(waitFor(() -> pm.installThread == null && !ShadowDialog.getLatestDialog().isShowing(), 10000));
            assertFalse(pm.isPluginInstalled());
            assertFalse(new File(PluginDownloader.getDownloadPath()).exists());
        }
        assertEquals(0, broadcasts().size());
    }

    @Test
    public void welcomeStartsPluginInstalledFromFile() {
        String uid = login();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With no plugin installed and these flags, the call only shows the "not installed" toast
        // and starts no install thread.
        pm.jumpToWelcome(activity, true, false);
        assertEquals("com.cysaro.plugin 未安装", ShadowToast.getTextOfLatestToast());
        assertNull(pm.installThread);
        // The download has finished when this call returns, since the file is renamed right after.
        PluginDownloader.downloadPlugin("https://" + server.host() + "/plugin/cysaro.apk", null);
        File source = new File(Environment.getExternalStorageDirectory(), "cysaro.apk");
        assertTrue(new File(PluginDownloader.getDownloadPath()).renameTo(source));
        // Installing from a file returns non-null and deletes the source file.
        assertNotNull(pm.installPluginFile(app, source.getPath(), "cysaro.apk"));
        assertFalse(source.exists());
        assertEquals("1.2.5", pm.getPluginVersion());
        pm.jumpToWelcome(activity, true, false);
        // The two boolean flags come back as the AutoFinish and isLogin extras, after the user id
        // and token.
        assertEquals("WelcomeActivity " + uid + " " + MyApplication.getToken() + " true false " + MyApplication.phoneInfo.imei,
                started(shadowOf(activity).getNextStartedActivity(), "userid", "token", "AutoFinish", "isLogin", "imei"));
    }

    @Test
    public void hostCallbackPostsEventsAndErrorOnce() {
        login();
        List<Integer> events = new ArrayList<>();
        // Each relayed call reaches the test as a message whose what code is recorded on the main
        // looper.
        pm.setEventHandler(new Handler(Looper.getMainLooper(), m -> events.add(m.what)));
        pm.startSearchActivity();
        pm.startLiveActivity(new HotBean());
        pm.openConversationWindow(new Bundle());
        pm.openUserInfoActivity(new Bundle());
        pm.sendUserModel(new UserMode("1", "1", "n", "", "0"));
        pm.sendErrorMsg();
        pm.sendErrorMsg();
        // Seven calls leave five messages; the expected list fixes their order and count after
        // three seconds of posted work.
        main.idleFor(Duration.ofSeconds(3));
        assertEquals("[103, 101, 102, 105, 104]", events.toString());
        assertNull(HostCommUtils.getInstance().getmUserMode());

        // Code 19 broadcasts login success and 20 login failure.
        pm.sendPluginLoginResult(19, 5L);
        pm.sendPluginLoginResult(20, 0L);
        assertEquals("[pluginLoginSuccess, pluginLoginFail]", broadcasts().toString());
        TextMessage text = TextMessage.obtain("hi");
        // The message's extra is set to JSON naming the first argument as extracall, and the same
        // object is stored in the private conversation with target "200".
        pm.insertRongMessage("c1", text, "200", "200");
        assertEquals("{\"extracall\":\"c1\"}", text.getExtra());
        assertSame(text, RongIMClient.getInstance().getMessages(PRIVATE, "200").get(0).getContent());
    }

    @Test
    public void chatRoomGoesThroughRongManager() {
        login();
        RongIMClient im = RongIMClient.getInstance();
        List<Object> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> received.add(m.obj));
        pm.registerMessageType(Gift.class);
        pm.addEventHandler(handler);
        // Joining sets the room that later sends and the quit use.
        pm.joinChatRoom("r7", 10, null);
        pm.sendMessage(TextMessage.obtain("hello"));
        assertEquals(1, im.getMessages(CHATROOM, "r7").size());
        Message gift = Message.obtain("r7", CHATROOM, new Gift());
        im.receiveMessage(gift);
        // After removal the handler must not get the second gift, so only the first one is
        // expected.
        pm.removeEventHandler(handler);
        im.receiveMessage(Message.obtain("r7", CHATROOM, new Gift()));
        // Delivery is posted to the main looper and has to run before the list is checked.
        main.idle();
        assertEquals(Arrays.asList(gift), received);
        pm.quitChatRoom(null);
        assertTrue(im.getMessages(CHATROOM, "r7").isEmpty());
    }

    @Test
    public void signallingSendsAndInviteStartsVideoChat() throws Exception {
        String uid = login();
        // This broadcast action makes the receiver load the data configuration, which enables live
        // features.
        new Receiver().onReceive(app, new Intent("startDataConfigService"));
        assertTrue(waitFor(() -> MyApplication.dataConfig.isLiveEnabled(), 5000));
        AgoraAPIOnlySignal signal = SignalingService.signal;
        // After a logout, checkSignalingAlive signs back in with the configured app id and this
        // user's account.
        signal.logout();
        pm.checkSignalingAlive(0);
        assertEquals("stub-agora-app-0001 " + uid, signal.getAppId() + " " + signal.getAccount());
        // Gson's lenient parsing accepts the unquoted keys and values and yields string values.
        Map<String, Object> call = new Gson().fromJson("{callId:c1,channel:ch1,userId:'200',strategyId:'3',city:杭州,isBusy:'1',message:hi}", Map.class);
        for (int type = 0; type <= 4; type++) {
            pm.sendSignature(type, call);
        }
        // Five types yield four invite-channel entries, taken as the last four sent, and one plain
        // message.
        List<AgoraAPIOnlySignal.Sent> sent = signal.getSentInvites();
        sent = sent.subList(sent.size() - 4, sent.size());
        JSONObject invite = new JSONObject(sent.get(0).extra);
        // The invite extra carries the logged-in user's id, not the map's userId, plus the call id
        // and city.
        assertEquals(uid + " c1 杭州", invite.get("user_id") + " " + invite.get("call_id") + " " + invite.get("city"));
        assertEquals("accept refuse {\"isBusy\":\"1\"} end", sent.get(1).kind + " " + sent.get(2).kind + " " + sent.get(2).extra + " " + sent.get(3).kind);
        assertEquals("hi", signal.getSentMessages().get(signal.getSentMessages().size() - 1).extra);

        MyApplication.user.setVip(true);
        // For a VIP user, this call with both flags true installs the plugin, which installed()
        // waits for.
        pm.jumpToWelcome(Robolectric.setupActivity(Activity.class), true, true);
        assertTrue(installed());
        pm.sendUserModel(new UserMode(uid, "rc" + uid, "木子李", "", "0"));
        // An incoming invite on ch9 starts the video-chat screen from the application context with
        // room, call, caller and type 0.
        assertTrue(signal.receiveInvite("ch9", "200", "{\"user_id\":\"200\",\"call_id\":\"c9\"}"));
        assertEquals("VideoChatViewActivity ch9 c9 200 0", started(shadowOf(app).getNextStartedActivity(), "roomId", "callId", "userId", "type"));
    }

    @Test
    public void networkTypeForPluginReadsWifi() {
        // The shadowed connectivity service reports a connected Wi-Fi network, which the manager
        // names "WIFI".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", pm.getNetworkType(app));
    }
}
