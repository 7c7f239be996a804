/*
 * Drives the app's request layers end to end against a local server: each test issues requests
 * through ApiRequests, the model classes or ApiParams and checks what arrives. Direct requests go
 * through send, which passes an Answer as the RequestListener and polls until it records a JSON
 * body or a failed action id. Model classes post Messages to the shared handler, and copies of
 * those messages collect in msgs. The await method polls that list for a given what code. Most
 * tests first call login to register a user and make it the app's current user. Several tests stop
 * the server part-way to drive the failure paths.
 */
package com.cysaro.host.utils.mode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysaro.host.utils.CommonModel;
import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.HotBean;
import com.cysaro.host.utils.UserInfoData;
import com.cysaro.host.utils.UserMode;
import com.cysaro.host.utils.common.http.RequestBuilder;
import com.squareup.okhttp.ConnectionPool;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.module.base.http.ApiParams;
import cn.pelderix.meetoftuhao.module.calling.data.RechargeItem;
import cn.pelderix.meetoftuhao.module.calling.model.CallingModelImpl;
import cn.pelderix.meetoftuhao.module.calling.model.OneToOneVideoImpl;
import cn.pelderix.meetoftuhao.module.cysaro.model.PluginUpdateModel;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import frame.net.RequestListener;
import frame.net.http.HttpResponse;

import static org.junit.Assert.*;

public class RequestLayersTest extends AppTestBase {
    /**
     * Filled by the handler on the main looper and read through got and await; two tests clear it
     * so they can check that nothing further arrives.
     */
    private final List<Message> msgs = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            // Message.obtain(m) copies the message, because Android recycles the one passed to
            // handleMessage once dispatch ends, and its fields could then change.
            msgs.add(Message.obtain(m));
        }
    };

    /**
     * Records one request's outcome: json is set on success, failed holds the action id of a
     * failure, and main stays true only if every success callback ran on the main looper.
     */
    private static class Answer implements RequestListener {
        JSONObject json;
        int failed;
        boolean main = true;

        @Override
        public void onRequestSuccess(HttpResponse response, int actionId) {
            json = response.getJson();
            // The &= keeps one off-main callback from being hidden by a later on-main one.
            main &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onRequestFailed(int actionId) {
            // The stored action id doubles as the failure flag, so callers pass non-zero ids; with
            // id 0 a failure would look like no answer, and send would wait out the full timeout.
            failed = actionId;
        }
    }

    /**
     * Waits up to 5000 ms for a message with this what code and returns null if none came, which
     * assertNotNull then reports.
     */
    private Message await(int what) {
        waitFor(() -> got(what) != null, 5000);
        return got(what);
    }

    private Message got(int what) {
        // Returns the first matching message in arrival order; a test that needs to see duplicates
        // counts them itself.
        return msgs.stream().filter(m -> m.what == what).findFirst().orElse(null);
    }

    private Answer send(frame.net.ApiRequest request, int actionId) {
        Answer a = new Answer();
        request.request(a, actionId, null);
        // Returns after a success or failure callback, or after the timeout with both fields still
        // unset.
        waitFor(() -> a.json != null || a.failed != 0, 5000);
        return a;
    }

    private String login() {
        Answer a = send(ApiRequests.oneKeyRegister("阿明", 1, "1990-05-01", null), 1);
        // The registered user becomes the app's current user, and the returned id is used to look
        // up that user's records on the server.
        MyApplication.user = PresentParser.parseUser(a.json);
        MyApplication.save();
        return String.valueOf(MyApplication.user.getUserId());
    }

    @Test
    public void appApiDeliversEnvelopeOnMainThread() {
        Answer reg = send(ApiRequests.oneKeyRegister("阿明", 1, "1990-05-01", null), 1);
        assertTrue(reg.main);
        assertEquals(0, reg.json.optInt("ret", -1));
        assertEquals("阿明", reg.json.optJSONObject("user").optString("nickname"));
        // The time4 field must be a yyyy-MM-dd date string.
        assertTrue(send(ApiRequests.getServerTime(), 2).json.optString("time4").matches("\\d{4}-\\d\\d-\\d\\d"));
        // With the server stopped, the same request must reach onRequestFailed, which records
        // action id 4.
        server.stop();
        assertEquals(4, send(ApiRequests.getServerTime(), 4).failed);
    }

    @Test
    public void hotAnchorsDuplicateInFlightRequestDropped() {
        login();
        CallingModelImpl model = new CallingModelImpl(handler);
        // Two identical loads are sent back to back. The second must be dropped while the first is
        // in flight, so only one message with what 0 may arrive.
        model.loadHotAnchors(1, "");
        model.loadHotAnchors(1, "");
        assertNotNull(await(0));
        // The settle call gives a possible second reply time to arrive before the count is taken.
        settle();
        assertEquals("duplicate in-flight request dropped", 1, msgs.stream().filter(m -> m.what == 0).count());
        assertEquals(30, model.getAnchorList().size());
    }

    @Test
    public void hotAnchorsFailOnErrorAndNoServer() {
        login();
        CallingModelImpl model = new CallingModelImpl(handler);
        model.loadHotAnchors(2, "no-such-anchor");
        assertNotNull(await(1));
        // Emptying the pool first means the idle count checked below reflects only the connection
        // used by this request.
        ConnectionPool.getDefault().evictAll();
        assertEquals(10002, new RequestBuilder(new ApiParams().setUrl("no/such.do")).execute(false).getResultCode());
        assertEquals("the 404 reply's connection is back in the pool", 1, ConnectionPool.getDefault().getIdleConnectionCount());
        server.stop();
        // With the server down, the paged load must post what 3 and leave the paged list empty.
        model.loadPagedHotAnchors(1, "", 2, 0);
        assertNotNull(await(3));
        assertTrue(model.getPagedAnchorList().isEmpty());
    }

    @Test
    public void payOptionsOrderAndDiamonds() throws Exception {
        String userId = login();
        // Gives PluginManager the logged-in user's id before the pay model is used.
        PluginManager.getInstance().sendUserModel(new UserMode(userId, "rc", "阿明", "", "0"));
        OneToOneVideoImpl model = new OneToOneVideoImpl(handler);
        model.requestPayOptions(1);
        @SuppressWarnings("unchecked")
        List<RechargeItem> items = (List<RechargeItem>) await(21).obj;
        assertEquals(4, items.size());
        assertEquals("30.00", items.get(1).getPayAmount());
        model.createPayOrder(2, "2", 1, 1);
        JSONObject order = (JSONObject) await(23).obj;
        assertEquals("Sign=WXPay", order.getJSONObject("payparams").getString("package"));
        // Exactly one order must be on record for the user after the one createPayOrder call that
        // succeeded.
        assertEquals(1, server.orders(userId).size());
        // This order must fail and post what 24.
        model.createPayOrder(4, "1", 1, 3);
        assertNotNull(await(24));
        // Pay options of type 7 must fail and post what 22.
        model.requestPayOptions(7);
        assertNotNull(await(22));
        server.setDiamonds(userId, 360);
        model.refreshDiamonds();
        assertEquals("360", await(CommonModel.GET_LATEST_DIAMONDS_SUCCESS).obj);
        // The refreshed balance must also reach the shared user model in HostCommUtils, not only
        // the posted message.
        assertEquals("360", HostCommUtils.getInstance().getmUserMode().getDiamonds());
        model.closeStrategy("s1");
        // Clearing the list here means any message that arrives afterwards can only come from the
        // next request.
        msgs.clear();
        model.requestPayOptions(3);
        // Calling release right after the request must stop its reply from posting a message.
        model.release();
        settle();
        assertTrue("release cancels the pending callback", msgs.isEmpty());
    }

    @Test
    public void anchorState() {
        login();
        CommonModel model = new CommonModel(handler);
        model.getAnchorState("20001");
        HotBean bean = (HotBean) await(CommonModel.GET_ANCHOR_STATE_SUCCESS).obj;
        assertEquals(1, bean.getLiveState());
        // An unknown anchor id must produce the failure message.
        model.getAnchorState("999");
        assertNotNull(await(CommonModel.GET_ANCHOR_STATE_FAIL));
        server.stop();
        msgs.clear();
        model.getLatestDiamonds("5");
        assertNotNull(await(CommonModel.GET_LATEST_DIAMONDS_FAIL));
    }

    @Test
    public void pluginUpdateWithoutSession() {
        ApiParams p = new ApiParams();
        // Without a session, the built parameters must lack ss but still carry the fixed platform,
        // product, channel and version fields.
        p.setIsUseSession(false);
        p.setUrl("a/b.do");
        // The setUrl call must prefix the relative path with the server host and /srv/api/1.0/.
        assertEquals("https://" + server.host() + "/srv/api/1.0/a/b.do", p.getUrl());
        Map<String, String> m = p.getParamsMap();
        assertFalse(m.containsKey("ss"));
        assertEquals("1", m.get("platform"));
        assertEquals("1", m.get("product"));
        assertEquals("kindsay_lovely", m.get("channel"));
        assertTrue(m.containsKey("version") && m.containsKey("pluginVersion"));
        // Once a session is set, a fresh ApiParams must carry it as ss.
        HostCommUtils.getInstance().setSession("tok");
        assertEquals("tok", new ApiParams().setUrl("x").getParamsMap().get("ss"));

        PluginUpdateModel model = new PluginUpdateModel(handler);
        // A last argument of 1 must produce a successful check that reports version 1.2.5; the
        // call below with 9 must post the failure message.
        model.checkPluginUpdate("1.0", "1.0.0", "1");
        assertNotNull(await(PluginUpdateModel.MSG_GET_DATA_FROM_SERVER_SUCCESS));
        assertEquals("1.2.5", model.getPluginUpdateData().pver);
        assertTrue(model.getPluginUpdateData().purl.endsWith("/plugin/cysaro.apk"));
        model.checkPluginUpdate("1.0", "1.0.0", "9");
        assertNotNull(await(PluginUpdateModel.MSG_GET_DATA_FROM_SERVER_FAIL));
    }

    @Test
    public void updateUserInfoSendsOnlyChanges() throws Exception {
        String userId = login();
        UserInfoData before = new UserInfoData();
        UserInfoData after = new UserInfoData();
        // When the before and after objects are identical, nothing may be stored, so
        // user_info_json stays unset.
        PluginManager.getInstance().updateUserInfo(before, after);
        assertNull(HostCommUtils.getInstance().getSpConfig().getString("user_info_json", null));
        after.setNickName("小明");
        after.setHeight(178);
        PluginManager.getInstance().updateUserInfo(before, after);
        // The update is sent asynchronously, so the test polls the server's stored profile until
        // the new height appears.
        assertTrue(waitFor(() -> server.profile(userId).contains("\"height\":178"), 5000));
        JSONObject profile = new JSONObject(server.profile(userId));
        assertEquals("小明", profile.getString("nickname"));
        // The weight was never changed, so it must be missing from the stored profile; only
        // changed fields are sent.
        assertFalse(profile.has("weight"));
        File png = new File(app.getCacheDir(), "me.png");
        // Three arbitrary bytes are enough for the thumb upload, because the check below only
        // looks for the thumb_<userId> name.
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        PluginManager.getInstance().updateThumb(png.getPath());
        assertTrue(waitFor(() -> server.profile(userId).contains("thumb_" + userId), 5000));
    }
}
