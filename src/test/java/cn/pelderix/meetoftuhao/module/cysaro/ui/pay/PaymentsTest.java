/*
 * Exercises the payment screens against the test server: the video-pay screen opened through
 * PluginManager, the plugin's recharge screen, Alipay and WeChat answers, and the web-pay
 * activity. Before each test a user is registered through ApiRequests and stored in MyApplication.
 * Its id feeds the UserMode that plugin() sends before any screen opens. Helpers start a screen
 * the way a plugin activity would, capture the intent it launches and build that activity with
 * Robolectric, waiting until its options load. Outcomes are read from the finishing activity's
 * result code and "result" extra, from toasts, and from orders the server recorded.
 */
package cn.pelderix.meetoftuhao.module.cysaro.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.cysaro.ui.adapter.PayChoiceAdapter;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.cysaro.host.utils.UserMode;
import com.cysaro.plugin.body.ui.pay.RechargeActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrotro.webpay.PayState;
import com.lorrotro.webpay.manager.LorrotroPayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import frame.net.RequestListener;
import frame.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

public class PaymentsTest extends AppTestBase {
    /**
     * Set by register(); used for the UserMode sent to the plugin and to look up and change this
     * user's server-side orders and diamonds.
     */
    private String userId;

    @Before
    public void register() {
        // PayTask's canned answer and WXPayEntryActivity.appId are static and outlive a test; a
        // stale appId would make the WeChat test's wait succeed before any order was made.
        PayTask.setAnswer(null);
        WXPayEntryActivity.appId = null;
        // A one-slot array lets the anonymous listener hand back the reply, which can arrive on
        // another thread, so the test polls for it.
        JSONObject[] reply = new JSONObject[1];
        ApiRequests.oneKeyRegister("付款人", 1, "1990-01-01", null).request(new RequestListener() {
            public void onRequestSuccess(HttpResponse response, int id) { reply[0] = response.getJson(); }
            public void onRequestFailed(int id) { }
        }, 111, "register");
        // onRequestFailed leaves the slot null, so a failed registration makes waitFor time out
        // after 5000 ms and the assertion fail here.
        assertTrue(waitFor(() -> reply[0] != null, 5000));
        // The parsed user becomes the app's current user and is saved; the pay screen later shows
        // its nickname and head photo.
        MyApplication.user = PresentParser.parseUser(reply[0]);
        MyApplication.save();
        userId = String.valueOf(MyApplication.user.getUserId());
    }

    @After
    public void unpaid() {
        PayTask.setAnswer(null);
    }

    private Activity plugin() {
        // The user model has to reach PluginManager before a pay screen opens; the recharge test
        // expects a starting balance text of 12, the same value passed last here.
        PluginManager.getInstance().sendUserModel(new UserMode(userId, userId, "付款人", "", "12"));
        return buildActivity(Activity.class).setup().get();
    }

    /**
     * Passes the pay source type, time and a result code of 7, then builds the activity
     * PluginManager started for result and waits up to 5 s for its choice list to fill, failing
     * otherwise.
     */
    private VideoPayActivity openVideoPay(int paySrcType, long time) {
        Bundle extras = new Bundle();
        extras.putInt("paySrcType", paySrcType);
        extras.putLong("time", time);
        extras.putInt("result_code", 7);
        Activity plugin = plugin();
        PluginManager.getInstance().openVideoPayActivity(plugin, extras);
        var started = shadowOf(plugin).getNextStartedActivityForResult();
        // The request code must equal the "result_code" extra; assertResult expects this same 7 as
        // the activity's result code.
        assertEquals(7, started.requestCode);
        var pay = buildActivity(VideoPayActivity.class, started.intent).setup().get();
        assertTrue(waitFor(() -> list(pay).getCount() > 0, 5000));
        return pay;
    }

    private RechargeActivity openRecharge(int paySrcType) {
        Activity plugin = plugin();
        PluginManager.getInstance().openRechargeActivity(plugin, paySrcType);
        var recharge = buildActivity(RechargeActivity.class, shadowOf(plugin).getNextStartedActivity()).setup().get();
        // The wait result is ignored because an unknown pay source type shows a toast instead of
        // options; callers assert which of the two happened.
        waitFor(() -> options(recharge).getChildCount() > 0 || ShadowToast.getLatestToast() != null, 5000);
        return recharge;
    }

    private static ListView list(Activity pay) {
        return pay.findViewById(R.id.choice_list);
    }

    private static ViewGroup options(Activity recharge) {
        return recharge.findViewById(R.id.recharge_pay_choice_layout);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getIntExtra defaults to -1, so a missing "result" extra fails any check for 0, 1 or 2.
     */
    private static void assertResult(Activity pay, int result) {
        assertTrue(pay.isFinishing());
        assertEquals(7, shadowOf(pay).getResultCode());
        assertEquals(result, shadowOf(pay).getResultIntent().getIntExtra("result", -1));
    }

    /** WeChat's pay response, signed as the OpenSDK checks. */
    private void answerWechat(int errCode) {
        // Builds the intent WeChat would deliver: the PayResp serialized into extras plus token,
        // content, SDK version, package and a checksum computed from content, version 1 and
        // package.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The same content and package strings go both into extras and into the checksum, so they
        // must stay in step.
        String content = "weixin://sendresp", wx = "com.tencent.mm";
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, 1)
                .putExtra(ConstantsAPI.APP_PACKAGE, wx)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, 1, wx));
        // The entry activity finishes as soon as it handles the answer; idling the main looper
        // then runs the posted result delivery before callers assert.
        assertTrue(buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoPayListsOptionsAndEndsWith2OnTimeOr0OnBack() {
        // Source type 3 with a 100 s time gives three options with id 2 selected and its price
        // shown without the currency sign.
        VideoPayActivity pay = openVideoPay(3, 100);
        assertEquals("付款人", text(pay, R.id.nickname_tv));
        assertNotNull(((SimpleDraweeView) pay.findViewById(R.id.head_sdv)).getController());
        ListView list = list(pay);
        PayChoiceAdapter adapter = (PayChoiceAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("2 30.00", adapter.getSelectedId() + " " + text(pay, R.id.total_price_tv));
        // The first row's root view is disabled, yet an item click still selects it: id 1 at
        // ￥6.00.
        View first = adapter.getView(0, null, list);
        assertFalse(first.findViewById(R.id.root_view).isEnabled());
        list.performItemClick(first, 0, 0);
        assertEquals("1 ￥6.00", adapter.getSelectedId() + " " + text(pay, R.id.total_price_tv));

        // With time 100, after 90 s the countdown text is still shown and the screen stays open;
        // 15 s more (105 > 100) ends it with result 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(text(pay, R.id.time_remain).matches("\\d+s后挂断"));
        assertFalse(pay.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertResult(pay, 2);

        // Source type 2 gives a single option, id 4 at 198.00.
        pay = openVideoPay(2, 0);
        adapter = (PayChoiceAdapter) list(pay).getAdapter();
        assertEquals(1, adapter.getCount());
        // Replacing the items with the adapter's own list must leave exactly one item, neither
        // emptying nor doubling it.
        adapter.replaceItems(adapter.getItems());
        assertEquals(1, adapter.getCount());
        assertEquals("4 198.00", adapter.getSelectedId() + " " + text(pay, R.id.total_price_tv));
        // Leaving by the back button reports result 0.
        pay.findViewById(R.id.back_btn).performClick();
        assertResult(pay, 0);
    }

    @Test
    public void rechargeSelectsAndReloadsAfterPaidAlipay() {
        // Type 3 shows three options with ￥30.00 preselected; clicking the third shows ￥98.00.
        var recharge = openRecharge(3);
        assertEquals(3, options(recharge).getChildCount());
        assertEquals("12 ￥30.00", text(recharge, R.id.recharge_balance_text) + " " + text(recharge, R.id.recharge_total_content_text));
        options(recharge).getChildAt(2).performClick();
        assertEquals("￥98.00", text(recharge, R.id.recharge_total_content_text));

        // The server's balance is changed before paying so the reload after a successful payment
        // shows 1100; status 9000 counts as success.
        server.setDiamonds(userId, 1100);
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        recharge.findViewById(R.id.recharge_ali_commit_btn).performClick();
        assertTrue(waitFor(() -> text(recharge, R.id.recharge_balance_text).equals("1100"), 5000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        String order = server.orders(userId).get(0);
        // The order carries poid 3 from the selected third option, pay_mode 1 from the Alipay
        // button and payCode "301".
        assertTrue(order, order.matches(".*\"poid\":3,\"pay_mode\":1,.*\"payCode\":\"301\".*"));

        // Type 2 yields one option at ￥198.00, the same price as the single video-pay option.
        var single = openRecharge(2);
        assertEquals(1, options(single).getChildCount());
        assertEquals("￥198.00", text(single, R.id.recharge_total_content_text));
    }

    @Test
    public void alipayAnswersEndVideoPay() {
        // Each row holds the canned PayTask answer, the expected toast and the expected result: no
        // answer gives cancelled and 0, status 4000 failed and 0, status 9000 with code 10000
        // success and 1.
        String[][] cases = {{null, "支付取消", "0"},
                {"resultStatus={4000};memo={};result={}", "支付失败", "0"},
                {"resultStatus={9000};memo={};result={\"code\":\"10000\"}", "支付成功", "1"}};
        for (String[] c : cases) {
            PayTask.setAnswer(c[0]);
            var pay = openVideoPay(3, 0);
            pay.findViewById(R.id.pay_btn_ali).performClick();
            // The Alipay answer is handled asynchronously, so the test waits for the screen to
            // finish.
            assertTrue(waitFor(pay::isFinishing, 5000));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertResult(pay, Integer.parseInt(c[2]));
        }
    }

    @Test
    public void wechatPayAndItsResponse() {
        // Pressing WeChat requests an order; appId is set only once the order reply arrives, which
        // register() relies on by clearing it first.
        var failed = openVideoPay(3, 0);
        failed.findViewById(R.id.pay_btn_wechat).performClick();
        assertTrue(waitFor(() -> WXPayEntryActivity.appId != null, 5000));
        assertEquals("wxstub0000000001", WXPayEntryActivity.appId);
        String order = server.orders(userId).get(0);
        // The default selection for type 3 is id 2, hence poid 2; WeChat orders carry pay_mode 2
        // and payCode "12".
        assertTrue(order, order.matches(".*\"poid\":2,\"pay_mode\":2,.*\"payCode\":\"12\".*"));
        // errCode -2 ends the screen with result 0.
        answerWechat(-2);
        assertResult(failed, 0);

        // A second video-pay screen, whose pay button is never pressed, and a recharge screen are
        // both open; one successful WeChat answer ends the first with result 1 and makes the
        // second reload the 330 balance.
        var paid = openVideoPay(3, 0);
        var recharge = openRecharge(3);
        server.setDiamonds(userId, 330);
        answerWechat(0);
        assertResult(paid, 1);
        assertTrue(waitFor(() -> text(recharge, R.id.recharge_balance_text).equals("330"), 5000));
    }

    @Test
    public void failedOptionsOrOrderRequestShowsToast() {
        // An unknown source type 9 loads no options and shows the data-failure toast.
        openRecharge(9);
        assertEquals("获取数据失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        var pay = openVideoPay(3, 0);
        // Toasts are cleared so the wait below can only be satisfied by a new one, raised when the
        // order request fails against the stopped server.
        ShadowToast.reset();
        server.stop();
        pay.findViewById(R.id.pay_btn_wechat).performClick();
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals("获取数据失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lorrotroPayLoadsOrderUrlAndBackReports() {
        String[] result = new String[1];
        // PayState.payListener is a static callback; the test captures what the web-pay screen
        // reports through it.
        PayState.payListener = r -> result[0] = r;
        String url = "https://" + server.host() + "/webpay/order";
        // The activity reads its JSON argument, holding the url to open, from an extra.
        Intent intent = new Intent(app, LorrotroPayActivity.class).putExtra("", "{\"url\":\"" + url + "\"}");
        var pay = buildActivity(LorrotroPayActivity.class, intent).setup().get();
        // The content root's first child holds the WebView as its own first child.
        var root = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        // Backing out reports a non-null result, clears the static listener and finishes the
        // activity.
        pay.onBackPressed();
        assertNotNull(result[0]);
        assertNull(PayState.payListener);
        assertTrue(pay.isFinishing());
    }
}
