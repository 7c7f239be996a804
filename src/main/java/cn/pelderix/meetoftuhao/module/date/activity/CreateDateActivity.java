/*
 * Shows the shared simple page layout with the create-date title string.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

public class CreateDateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_simple_page);
		((TextView) findViewById(R.id.simple_page_title)).setText(R.string.ui_title_create_date);
	}
}
