/*
 * Dialog pinned to the top of the screen at full width without dimming what lies behind, showing
 * text the caller supplies. A tap anywhere on it closes it and then calls the guide listener.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/** 顶部浮窗引导（绑定手机），点击进入引导 */
public class FloatWindowGuard extends Dialog {

	public interface PhoneBoundGuideListener {
		void onGuideClick();
	}

	private final TextView contentText;
	private PhoneBoundGuideListener listener;

	public FloatWindowGuard(Activity activity) {
		super(activity, R.style.Dialog);
		setContentView(R.layout.ui_dialog_float_guard);
		// Window attributes are read, changed and written back after setContentView so the window
		// spans the width and sits at the top.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.TOP;
		getWindow().setAttributes(lp);
		// Clearing the dim flag leaves the screen behind fully visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		contentText = (TextView) findViewById(R.id.float_guard_content);
		findViewById(R.id.float_guard_root).setOnClickListener(v -> {
			dismiss();
			// With no listener set, a tap only closes the dialog.
			if (listener != null) {
				listener.onGuideClick();
			}
		});
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	public void setListener(PhoneBoundGuideListener listener) {
		this.listener = listener;
	}
}
