/*
 * Tests the present picker that PluginManager.openPresentDialog opens from a plain activity. open
 * builds that caller, checks it started an activity for result with request code 10100, and builds
 * GiftActivity from that intent, keeping its controller for lifecycle steps. Each test registers
 * first so a saved user exists. The tests then check the presents from the server configuration,
 * the cases that offer nothing, selecting and giving with the IM message and new balance, the
 * recharge paths and closing on a live-closed callback.
 */
package cn.pelderix.meetoftuhao.module.cysaro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentAdapter;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.UserMode;
import com.cysaro.plugin.body.ui.pay.RechargeActivity;

import frame.net.RequestListener;
import frame.net.http.HttpResponse;
import frame.prefs.PrefsUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GiftActivityTest extends AppTestBase {
    private Activity plugin;
    private ActivityController<GiftActivity> controller;
    private GiftActivity gift;

    /** Registers through the app's request and keeps the user as LoadingActivity does. */
    private void register() {
        // The user is cleared so the wait below only passes once the new user is set.
        MyApplication.user = null;
        ApiRequests.oneKeyRegister("小明", 1, "1990-01-01", null).request(new RequestListener() {
            @Override
            public void onRequestSuccess(HttpResponse response, int actionId) {
                // The user is parsed, saved and connected as the app does after registering.
                MyApplication.user = PresentParser.parseUser(response.getJson());
                MyApplication.save();
                MyApplication.connect();
            }

            @Override
            public void onRequestFailed(int actionId) {
            }
        }, 111, "akeyRegist");
        // The failure callback does nothing, so a refused registration fails here after 5 s.
        assertTrue(waitFor(() -> MyApplication.user != null, 5000));
    }

    private void open(boolean enable, String anchorId) {
        plugin = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle b = new Bundle();
        b.putBoolean("enable", enable);
        // The rcId "rc_anchor_<anchorId>" is the conversation that a given present's message is
        // looked up in.
        b.putString("rcId", "rc_anchor_" + anchorId);
        b.putString("anchorId", anchorId);
        b.putString("callId", "call1");
        PluginManager.getInstance().openPresentDialog(plugin, b);
        ShadowActivity.IntentForResult started = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(10100, started.requestCode);
        // Clearing the queue leaves the caller with no recorded starts for later checks.
        shadowOf(plugin).clearNextStartedActivities();
        controller = Robolectric.buildActivity(GiftActivity.class, started.intent).setup();
        gift = controller.get();
    }

    private HorizontalListView list() {
        return gift.findViewById(R.id.jm_conversation_presents_hlv);
    }

    private String coins() {
        return ((TextView) gift.findViewById(R.id.jm_conversation_presents_coin_tv)).getText().toString();
    }

    private void giveAndWait() {
        gift.findViewById(R.id.jm_conversation_presents_give_btn).performClick();
        assertTrue(waitFor(gift::isFinishing, 5000));
    }

    private void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Tapping the centre of the view in window coordinates through the decor view lets the
        // list's own touch handling choose the item.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            gift.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    @Test
    public void presentsFromConfigShowFirstSelectedAndCoins() {
        register();
        open(true, "20001");
        // The adapter appears only when the present configuration arrives: four presents, the
        // first selected, with a coin label of "0".
        assertTrue(waitFor(() -> list().getAdapter() != null, 5000));
        assertEquals(4, list().getAdapter().getCount());
        assertTrue(((PresentAdapter) list().getAdapter()).getPresent(0).isSelected());
        assertEquals("玫瑰", ((TextView) list().getChildAt(0).findViewById(R.id.core_present_name)).getText().toString());
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.core_present_selected).getVisibility());
        assertEquals("0", coins());
        assertFalse(gift.isFinishing());
    }

    @Test
    public void disabledByPlugInOrServerOrRefusedConfigOffersNothing() {
        register();
        // With enable false, the picker finishes at once with result 10101 and enable false in the
        // result intent.
        open(false, "20001");
        assertTrue(gift.isFinishing());
        assertEquals(10101, shadowOf(gift).getResultCode());
        assertFalse(shadowOf(gift).getResultIntent().getBooleanExtra("enable", true));

        // When the server disables presents, no adapter is set and giving only asks the user to
        // choose.
        server.setPresentsEnabled("2", false);
        open(true, "20001");
        settle();
        assertNull(list().getAdapter());
        gift.findViewById(R.id.jm_conversation_presents_give_btn).performClick();
        assertEquals("请选择要赠送的礼物", ShadowToast.getTextOfLatestToast());

        // An expired token also leaves the list empty and toasts that login has expired.
        MyApplication.user.setToken("expired");
        MyApplication.save();
        open(true, "20001");
        settle();
        assertNull(list().getAdapter());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingPresentSelectsItAndGivingSendsImMessageAndNewBalance() throws Exception {
        register();
        // With 10 coins, giving the second present (id 2, price 5) sends one IM message and leaves
        // 10 - 5 = 5 coins, also saved in user_json.
        server.setCoins(String.valueOf(MyApplication.user.getUserId()), 10);
        open(true, "20001");
        assertTrue(waitFor(() -> list().getAdapter() != null, 5000));
        tap(list().getChildAt(1));
        PresentAdapter adapter = (PresentAdapter) list().getAdapter();
        assertTrue(adapter.getPresent(1).isSelected());
        assertFalse(adapter.getPresent(0).isSelected());
        assertTrue(waitFor(() -> list().getChildAt(1).findViewById(R.id.core_present_selected).getVisibility() == View.VISIBLE, 2000));
        assertEquals(View.INVISIBLE, list().getChildAt(0).findViewById(R.id.core_present_selected).getVisibility());

        giveAndWait();
        assertEquals(10101, shadowOf(gift).getResultCode());
        List<Message> sent = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "rc_anchor_20001");
        assertEquals(1, sent.size());
        JSONObject extra = new JSONObject(((TextMessage) sent.get(0).getContent()).getExtra());
        assertEquals("chat_gift", extra.getString("extratype"));
        assertEquals(2, extra.getInt("presentId"));
        assertEquals("爱心", extra.getString("presentName"));
        assertEquals(5, extra.getInt("presentPrice"));
        assertEquals(5.0, MyApplication.user.getCoins(), 0);
        assertTrue(PrefsUtil.getString("user_json", "").contains("\"coins\":5"));
    }

    @Test
    public void tooFewCoinsOpensRechargeAndOtherFailureToastsAndReturns() {
        register();
        // 0.5 coins is too few, so giving opens RechargeActivity and the picker stays open.
        server.setCoins(String.valueOf(MyApplication.user.getUserId()), 0.5);
        open(true, "20001");
        assertTrue(waitFor(() -> list().getAdapter() != null, 5000));
        gift.findViewById(R.id.jm_conversation_presents_give_btn).performClick();
        assertTrue(waitFor(() -> shadowOf(gift).peekNextStartedActivity() != null, 5000));
        assertEquals(RechargeActivity.class.getName(), shadowOf(gift).getNextStartedActivity().getComponent().getClassName());
        assertFalse(gift.isFinishing());

        // For anchor 99999 the gift fails: it toasts, finishes with 10101 and sends no message.
        open(true, "99999");
        assertTrue(waitFor(() -> list().getAdapter() != null, 5000));
        giveAndWait();
        assertEquals("礼物赠送失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(10101, shadowOf(gift).getResultCode());
        assertTrue(RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "rc_anchor_99999").isEmpty());
    }

    @Test
    public void rechargeRowOpensRechargeAndCoinsRefreshOnReturn() {
        register();
        open(true, "20001");
        settle();
        gift.findViewById(R.id.jm_conversation_presents_recharge_ll).performClick();
        Intent next = shadowOf(gift).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        // The recharge row opens RechargeActivity with paySrcType 3.
        assertEquals(3, next.getIntExtra("paySrcType", 0));

        controller.pause();
        // Setting the coins alone does not change the label across a resume.
        PluginManager.getInstance().setUserCoins(60);
        controller.resume();
        assertEquals("0", coins());
        controller.pause();
        String id = String.valueOf(MyApplication.user.getUserId());
        // After the user model is sent, RechargeActivity is built and the payment-success
        // broadcast arrives, the resume shows 60 coins.
        PluginManager.getInstance().sendUserModel(new UserMode(id, id, "小明", "", "0"));
        Robolectric.buildActivity(RechargeActivity.class, next).setup();
        app.sendBroadcast(new Intent("action_order_payment_success"));
        settle();
        controller.resume();
        assertEquals("60", coins());
    }

    @Test
    public void liveClosedByPlugInReturns() {
        register();
        open(true, "20001");
        settle();
        // The live-closed callback finishes the picker with result 10101.
        PluginManager.getInstance().getLiveCloseListener().liveClosed();
        assertTrue(gift.isFinishing());
        assertEquals(10101, shadowOf(gift).getResultCode());
    }
}
