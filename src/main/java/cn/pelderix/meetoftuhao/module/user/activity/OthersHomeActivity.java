/*
 * Shows another user's home page with a line built from the user id saved in preferences under
 * othersHome_userId, not from the intent. When no id is stored, the line shows 0.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

import frame.prefs.PrefsUtil;

public class OthersHomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_simple_page);
		((TextView) findViewById(R.id.simple_page_title)).setText(R.string.ui_title_others_home);
		((TextView) findViewById(R.id.simple_page_content)).setText(getString(R.string.ui_others_home_user,
				PrefsUtil.getLong("othersHome_userId", 0L)));
	}
}
