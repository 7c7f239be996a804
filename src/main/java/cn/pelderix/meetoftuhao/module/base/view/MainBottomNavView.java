/*
 * Binds the tabs of the main screens' bottom bar. Each tab opens its screen, bringing a running
 * instance to the front. selectTab marks the current screen's tab and treats home and video as one
 * slot. Each main screen shown builds its own instance over its own layout.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.calling.activity.CallingMainActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;

/**
 * 主页底部导航栏（@id/yh_bottom）：首页与视频共用一个位置，其后为附近、约会、消息、我的。
 */
public class MainBottomNavView {
	public View homeTab;
	public View videoTab;
	public View nearbyTab;
	public View dateTab;
	public View newsTab;
	public View mineTab;
	public View findBadge;
	public View miniBadge;
	public TextView messageBadge;

	private final Activity activity;
	/**
	 * Fixed order walked by selectTab. Every tab view looked up above must exist in the layout,
	 * since bindTab and selectTab call methods on each one.
	 */
	private final View[] tabs;

	public MainBottomNavView(Activity activity, View root) {
		this.activity = activity;
		homeTab = root.findViewById(R.id.main_nav_home);
		videoTab = root.findViewById(R.id.main_nav_video);
		nearbyTab = root.findViewById(R.id.main_nav_nearby);
		dateTab = root.findViewById(R.id.main_nav_date);
		newsTab = root.findViewById(R.id.main_nav_news);
		mineTab = root.findViewById(R.id.main_nav_mine);
		findBadge = root.findViewById(R.id.main_nav_find_badge);
		miniBadge = root.findViewById(R.id.main_nav_mini_badge);
		messageBadge = (TextView) root.findViewById(R.id.main_nav_message_badge);
		tabs = new View[]{homeTab, videoTab, nearbyTab, dateTab, newsTab, mineTab};

		bindTab(homeTab, HomeActivity.class);
		bindTab(videoTab, CallingMainActivity.class);
		bindTab(nearbyTab, NearbyActivity.class);
		bindTab(dateTab, DateListActivity.class);
		bindTab(newsTab, NewsActivity.class);
		bindTab(mineTab, MineActivity.class);
	}

	private void bindTab(View tab, final Class<? extends Activity> page) {
		tab.setOnClickListener(v -> {
			// Tapping the tab of the screen already shown does nothing.
			if (activity.getClass() != page) {
				// REORDER_TO_FRONT brings an existing instance of the target screen to the front
				// instead of stacking a new one.
				activity.startActivity(new Intent(activity, page).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		});
	}

	/** 标记当前页的 tab；首页与视频同一位置，一起标记 */
	public void selectTab(View tab) {
		// Example: selectTab(videoTab) sets homeSlot, so home and video are both selected and the
		// other four cleared; selectTab(dateTab) selects dateTab alone.
		boolean homeSlot = tab == homeTab || tab == videoTab;
		for (View t : tabs) {
			t.setSelected(t == tab || (homeSlot && (t == homeTab || t == videoTab)));
		}
	}
}
