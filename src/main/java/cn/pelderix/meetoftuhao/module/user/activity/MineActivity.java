/*
 * Shows the "mine" tab of the main screen. It fills the shared tab-page layout, sets the tab title
 * and marks the mine tab as selected in the bottom bar. Both refresh callbacks do nothing.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomNavView;

public class MineActivity extends BaseWithRedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_main_tab_page);
		((TextView) findViewById(R.id.main_page_title)).setText(R.string.ui_tab_mine);
		binding = new MainBottomNavView(this, findViewById(R.id.yh_bottom));
		binding.selectTab(binding.mineTab);
	}

	@Override
	protected void onDataConfigRefreshed() {
	}

	@Override
	public void onRedPointRefresh() {
	}
}
