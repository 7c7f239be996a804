/*
 * Tests the anchor hall list of CallingMainActivity against the stub server. It covers the
 * first-page request and rows, the resume request that reports plugin load time, pull-to-refresh
 * and paging, the empty, failed and offline views with tap-to-retry, and the anchor tap that opens
 * a user space. openHall registers through ApiRequests, keeps the user as the app does and builds
 * the activity. The helpers then read the adapter under the header wrapper, the last hot-anchor
 * request the stub recorded and row texts offset past the header. freshProcess resets the hall's
 * static type and uninstalls the plugin, because both outlive a single test.
 */
package cn.pelderix.meetoftuhao.module.calling.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.arch.lifecycle.Lifecycle;

import com.cysaro.host.utils.HostCommUtils;
import com.qihoo360.replugin.RePlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.calling.activity.CallingMainActivity;
import cn.pelderix.meetoftuhao.module.calling.adapter.HallAdapter;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import frame.net.RequestListener;
import frame.net.http.HttpResponse;
import frame.prefs.PrefsUtil;
import frame.view.RefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HallFragmentTest extends AppTestBase {
    private ActivityController<CallingMainActivity> controller;
    private CallingMainActivity activity;
    private RefreshListView list;

    @Before
    public void freshProcess() {
        // The current type is static companion state, so it is reset and each test starts with
        // type 1.
        HallFragment.Companion.setCurrentType(1);
        RePlugin.uninstall("com.cysaro.plugin");
    }

    /** Registers through the server and keeps the user as LoadingActivity does, then opens the hall. */
    private void openHall() {
        // A one-element array lets the callback hand back the reply while the lambda below reads
        // it.
        JSONObject[] answer = new JSONObject[1];
        ApiRequests.oneKeyRegister("大厅测试", 1, "1995-01-01", null).request(new RequestListener() {
            @Override
            public void onRequestSuccess(HttpResponse response, int actionId) {
                answer[0] = response.getJson();
            }

            @Override
            public void onRequestFailed(int actionId) {
            }
        }, 111, null);
        // The failure callback does nothing, so a refused registration shows up only as this wait
        // timing out.
        assertTrue(waitFor(() -> answer[0] != null, 5000));
        User user = PresentParser.parseUser(answer[0]);
        // The token and rctoken are copied from the reply onto the parsed user, because the
        // requests checked later carry the token.
        user.setToken(answer[0].optString("token"));
        user.setRcToken(answer[0].optString("rctoken"));
        MyApplication.user = user;
        MyApplication.save();
        controller = Robolectric.buildActivity(CallingMainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.plugin_fgt_refresh_lv);
    }

    private HallAdapter hall() {
        // The list wraps its adapter in a HeaderViewListAdapter because it has header and footer
        // views.
        return (HallAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private Map<String, String> lastRequest() {
        List<Map<String, String>> requests = server.hotAnchorRequests();
        // This throws IndexOutOfBoundsException if the stub has recorded no request yet.
        return requests.get(requests.size() - 1);
    }

    private String row(int position, int id) {
        // Child indexes start after the header views and cover only rows that are currently laid
        // out.
        return ((TextView) list.getChildAt(list.getHeaderViewsCount() + position).findViewById(id)).getText().toString();
    }

    /** A finger pressed on the first row at y 200, moved down and lifted at y. */
    private void drag(float y) {
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp, and the finger moves from y 200 to 220 and then to
        // y.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 220, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
    }

    private void scrollToEnd() {
        // Scrolling up one height first, then down thirty heights, makes sure the list reaches its
        // end and asks for more.
        list.scrollListBy(-list.getHeight());
        for (int i = 0; i < 30; i++) {
            list.scrollListBy(list.getHeight());
        }
    }

    private String emptyText() {
        return ((TextView) activity.findViewById(R.id.empty_view_tv)).getText().toString();
    }

    @Test
    public void resumeLoadsFirstPageAndSendsPluginTimingsAfterPause() {
        openHall();
        // The stub's first page has 30 anchors. It is requested with type 1 and page 1, with the
        // user's token as ss.
        assertTrue(waitFor(() -> hall().getCount() == 30, 5000));
        Map<String, String> first = lastRequest();
        assertEquals("1", first.get("type"));
        assertEquals("1", first.get("pagenum"));
        assertEquals(MyApplication.user.getToken(), first.get("ss"));
        assertEquals("小雨", row(0, R.id.core_hall_nickname));
        assertEquals("19岁", row(0, R.id.core_hall_age));
        assertEquals("在线", row(0, R.id.core_hall_live_state));
        assertEquals("离线", row(2, R.id.core_hall_live_state));
        // Child 1 is the first row, because child 0 is the header.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.core_hall_sex).getVisibility());
        assertEquals(1, list.getFooterViewsCount());

        // The reported loadingTime is start minus end, 4000 - 1000 = 3000. It is sent with type 3
        // on resume, and both times go back to 0.
        PluginManager.getInstance().setEndTime(1000);
        PluginManager.getInstance().setStartTime(4000);
        controller.pause();
        // Pausing the activity leaves the hall fragment in STARTED.
        assertEquals(Lifecycle.State.STARTED, activity.getSupportFragmentManager().findFragmentById(R.id.hall_fgt).getLifecycle().getCurrentState());
        controller.resume();
        assertTrue(waitFor(() -> server.hotAnchorRequests().size() == 2, 5000));
        assertEquals("3", lastRequest().get("type"));
        assertEquals("3000", lastRequest().get("loadingTime"));
        assertEquals(0, PluginManager.getInstance().getEndTime());
        assertEquals(0, PluginManager.getInstance().getStartTime());
    }

    @Test
    public void pullRefreshesAndScrollToEndAppendsPageAfterLastAnchor() {
        openHall();
        assertTrue(waitFor(() -> hall().getCount() == 30, 5000));
        View header = list.getChildAt(0);
        int hidden = header.getPaddingTop();
        // A drag 30 px past the press does not move the header, so nothing refreshes.
        drag(230);
        assertEquals(hidden, header.getPaddingTop());
        server.refuseNext("spectator/plaza/getHotAnchors.do", 1003, "稍后再试");
        // The long drag shows the header. The stub refuses the request, the header hides again and
        // the empty text reads fresh_layout.
        drag(800);
        assertTrue(header.getPaddingTop() > hidden);
        assertTrue(waitFor(() -> header.getPaddingTop() == hidden && emptyText().equals(activity.getString(R.string.fresh_layout)), 5000));
        // The next long drag succeeds as a second request with type 1.
        drag(800);
        assertTrue(waitFor(() -> server.hotAnchorRequests().size() == 2, 5000));
        assertEquals("1", lastRequest().get("type"));
        assertTrue(waitFor(() -> header.getPaddingTop() == hidden, 2000));

        // The first load-more is refused, and after settle a second scroll asks again. This adds 6
        // rows, 30 + 6 = 36, with type 5, page 2 and pageId 20030, and the footer is then removed.
        server.refuseNext("spectator/plaza/getHotAnchors.do", 1003, "稍后再试");
        scrollToEnd();
        settle();
        scrollToEnd();
        assertTrue(waitFor(() -> hall().getCount() == 36, 5000));
        Map<String, String> more = lastRequest();
        assertEquals("5", more.get("type"));
        assertEquals("2", more.get("pagenum"));
        assertEquals("20030", more.get("pageId"));
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void emptyPageFailureAndNoNetworkShowEmptyViewsAndTapRetries() {
        // An empty anchor list shows the no-data view.
        server.setAnchors("[]");
        openHall();
        View empty = activity.findViewById(R.id.plugin_fgt_no_data_layout);
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(activity.getString(R.string.no_data), emptyText());

        // With an expired session, tapping the empty view sends a type 4 request and the empty
        // text reads fresh_layout.
        HostCommUtils.getInstance().setSession("expired");
        empty.performClick();
        assertTrue(waitFor(() -> emptyText().equals(activity.getString(R.string.fresh_layout)), 5000));
        assertEquals("4", lastRequest().get("type"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the tap shows network_off without a request, so the count stays at 2.
        shadowOf(cm).setActiveNetworkInfo(null);
        empty.performClick();
        assertTrue(waitFor(() -> emptyText().equals(activity.getString(R.string.network_off)), 1000));
        assertEquals(2, server.hotAnchorRequests().size());
    }

    @Test
    public void anchorTapOpensUserSpaceOncePerGuardInterval() {
        openHall();
        assertTrue(waitFor(() -> hall().getCount() == 30, 5000));
        View first = list.getChildAt(list.getHeaderViewsCount());
        // The first tap shows one toast and starts nothing.
        first.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // As a VIP with the plugin installed, the tap can open the plugin's user space.
        MyApplication.user.setVip(true);
        PluginManager.getInstance().installPlugin(activity, false);
        assertTrue(waitFor(() -> PluginManager.getInstance().isPluginInstalled(), 10000));
        // The sleep moves past the tap guard so the next tap counts.
        SystemClock.sleep(1000);
        first.performClick();
        // The second tap falls inside the guard interval, and the drain below checks that only one
        // user space was started.
        first.performClick();
        Intent space = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cysaro.plugin.body.ui.mine.UserSpaceActivity", space.getComponent().getClassName());
        Bundle data = space.getBundleExtra("data");
        assertEquals("20001", data.getString("userId"));
        assertEquals(2, data.getInt("type"));
        assertFalse(data.getBoolean("isFromLive"));
        assertTrue(data.containsKey("city"));
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent().getClassName().endsWith("UserSpaceActivity"));
        }

        Bundle meet = new Bundle();
        meet.putString("meetId", "20005");
        // A meetId bundle opens OthersHomeActivity and stores that id as a long.
        PluginManager.getInstance().openUserSpace(activity, meet);
        assertEquals(OthersHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20005L, PrefsUtil.getLong("othersHome_userId", 0L));
    }
}
