/*
 * Shows the registration page and a line naming the sex passed in the intent.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

public class RegistActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_simple_page);
		((TextView) findViewById(R.id.simple_page_title)).setText(R.string.ui_title_regist);
		// Only 0 selects the female text. A missing extra defaults to 1, and any value other than
		// 0 shows male.
		int sex = getIntent().getIntExtra("sex", 1);
		((TextView) findViewById(R.id.simple_page_content)).setText(getString(R.string.ui_regist_sex,
				getString(sex == 0 ? R.string.ui_sex_female : R.string.ui_sex_male)));
	}
}
