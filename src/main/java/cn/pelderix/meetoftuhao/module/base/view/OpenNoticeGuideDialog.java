/*
 * Single-button dialog that closes on tap and then runs the Runnable given to setListener, if any.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;

import cn.pelderix.meetoftuhao.R;

/** 开启通知的操作指引，按钮进入系统设置 */
public class OpenNoticeGuideDialog extends Dialog {

	/**
	 * Null means the button only closes the dialog.
	 */
	private Runnable listener;

	public OpenNoticeGuideDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.ui_dialog_open_notice_guide);
		findViewById(R.id.open_notice_guide_btn).setOnClickListener(v -> {
			dismiss();
			if (listener != null) {
				listener.run();
			}
		});
	}

	public void setListener(Runnable listener) {
		this.listener = listener;
	}
}
