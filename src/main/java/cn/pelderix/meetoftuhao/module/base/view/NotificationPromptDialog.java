/*
 * Two-button prompt with an optional icon, a message and a hint. Both buttons close the dialog
 * first and then report to the listener, cancel to onCancel and open to onOpenNotification.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/** 开启通知提示框 */
public class NotificationPromptDialog extends Dialog {

	public interface NotificationPromptListener {
		void onOpenNotification();

		void onCancel();
	}

	private final ImageView iconImage;
	private final TextView contentText;
	private final TextView hintText;
	private final Button cancelButton;
	private final Button openButton;
	/**
	 * May stay null; then both buttons only close the dialog.
	 */
	private NotificationPromptListener listener;

	public NotificationPromptDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.ui_dialog_notification_prompt);
		iconImage = (ImageView) findViewById(R.id.notification_prompt_icon);
		contentText = (TextView) findViewById(R.id.notification_prompt_content);
		hintText = (TextView) findViewById(R.id.notification_prompt_hint);
		cancelButton = (Button) findViewById(R.id.notification_prompt_cancel);
		openButton = (Button) findViewById(R.id.notification_prompt_open);
		// Dismiss runs first, so the listener is called after this dialog has closed.
		cancelButton.setOnClickListener(v -> {
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		});
		openButton.setOnClickListener(v -> {
			dismiss();
			if (listener != null) {
				listener.onOpenNotification();
			}
		});
	}

	/** iconRes 为 null 时不显示图标 */
	public void setContent(CharSequence content, String hint, Integer iconRes) {
		contentText.setText(content);
		hintText.setText(hint);
		// A non-null id is set and made visible again, undoing an earlier GONE. Null removes the
		// icon from the layout entirely.
		if (iconRes != null) {
			iconImage.setImageResource(iconRes);
			iconImage.setVisibility(View.VISIBLE);
		} else {
			iconImage.setVisibility(View.GONE);
		}
	}

	public void setButtonText(String cancelText, String openText) {
		cancelButton.setText(cancelText);
		openButton.setText(openText);
	}

	public void setListener(NotificationPromptListener listener) {
		this.listener = listener;
	}
}
