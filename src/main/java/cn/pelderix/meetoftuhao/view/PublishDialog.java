/*
 * Dialog that shows the publish layout. publishButton is public so the caller can attach the click
 * action, because the dialog sets none itself.
 */
package cn.pelderix.meetoftuhao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.pelderix.meetoftuhao.R;

/** 发布约会引导框 */
public class PublishDialog extends Dialog {
	public View publishButton;

	public PublishDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.ui_dialog_publish);
		publishButton = findViewById(R.id.publish_dialog_btn);
	}
}
