/*
 * Confirmation dialog that closes when its enable button is tapped and then notifies the listener,
 * if one is set.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;

import cn.pelderix.meetoftuhao.R;

/** 开发者模式确认框 */
public class DevModeDialog extends Dialog {

	public interface OnEnableListener {
		void onEnable();
	}

	private OnEnableListener onEnableListener;

	public DevModeDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.ui_dialog_dev_mode);
		// Dismisses before calling back, so the listener runs with the dialog already closed; with
		// no listener a tap only closes it.
		findViewById(R.id.dev_mode_enable_btn).setOnClickListener(v -> {
			dismiss();
			if (onEnableListener != null) {
				onEnableListener.onEnable();
			}
		});
	}

	public void setOnEnableListener(OnEnableListener listener) {
		onEnableListener = listener;
	}
}
