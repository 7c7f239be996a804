/*
 * Nearby tab screen. It sets the shared tab-page layout and title and marks the nearby tab in its
 * own bottom-nav binding.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomNavView;

public class NearbyActivity extends BaseWithRedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_main_tab_page);
		((TextView) findViewById(R.id.main_page_title)).setText(R.string.ui_tab_nearby);
		binding = new MainBottomNavView(this, findViewById(R.id.yh_bottom));
		binding.selectTab(binding.nearbyTab);
	}

	/**
	 * Both hooks are left empty; config and red-point refreshes don't alter this screen.
	 */
	@Override
	protected void onDataConfigRefreshed() {
	}

	@Override
	public void onRedPointRefresh() {
	}
}
