/*
 * Base screen that the app's activities extend. A static field records which instance is in the
 * foreground. It starts other screens with typed extras and keeps one lazily built loading dialog
 * per activity. Its network callbacks hide that dialog on both success and failure. Subclasses
 * hook in through onConfigResponse, handleKeyDown and showNotificationPrompt, and every back press
 * is routed through showNotificationPrompt.
 */
package cn.pelderix.meetoftuhao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.utils.CloseReason;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.net.RequestListener;
import frame.net.http.HttpResponse;
import frame.util.AppExitHelper;

/**
 * Also acts as a RequestListener itself; by default its own callbacks do nothing but close the
 * loading dialog.
 */
public class BaseActivity extends FragmentActivity implements RequestListener {
	/** 当前在前台的界面 */
	public static Activity topActivity;

	/**
	 * Created on first use by showLoading, then reused by it and closed by hideLoading,
	 * dismissLoading and onDestroy.
	 */
	protected Dialog loadingDialog;

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the field names the screen that most recently came to the front.
		topActivity = this;
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		// Cleared only while this instance is still the recorded one, so a screen that resumed
		// later keeps its entry.
		if (topActivity == this) {
			topActivity = null;
		}
		super.onDestroy();
	}

	public Activity getActivity() {
		return this;
	}

	public Activity getActivityContext() {
		return this;
	}

	public Activity getCurrentActivity() {
		return this;
	}

	/** keyValues 依次为 key, value 对（value 为 String、int、long 或 boolean） */
	public void openActivity(Class<?> cls, Object... keyValues) {
		Intent intent = new Intent(this, cls);
		// Reads arguments as key/value pairs, and a trailing key with no value is skipped because
		// i + 1 must stay in range. Example: ("id", 5, "vip") adds only id=5.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// Keys must be Strings; any other type in a key slot throws ClassCastException.
			String key = (String) keyValues[i];
			Object value = keyValues[i + 1];
			if (value instanceof Integer) {
				intent.putExtra(key, (int) (Integer) value);
			} else if (value instanceof Boolean) {
				intent.putExtra(key, (boolean) (Boolean) value);
			} else if (value instanceof Long) {
				intent.putExtra(key, (long) (Long) value);
			} else {
				// Any other value type is stored as its toString() text, and a null value becomes
				// a null String extra.
				intent.putExtra(key, value == null ? null : value.toString());
			}
		}
		startActivity(intent);
	}

	public void goToActivity(Class<?> cls) {
		openActivity(cls);
	}

	public void startToActivity(Class<?> cls) {
		openActivity(cls);
	}

	public void startToActivityWithExtra(Class<?> cls, String key, int value) {
		openActivity(cls, key, value);
	}

	public void showLoading(String requestTag) {
		// The transparent background leaves only the spinner visible.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(new ProgressBar(this));
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		loadingDialog.setCancelable(true);
		// Not shown while already visible or while the activity is finishing, so no window opens
		// for a screen that is going away.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		dismissLoading();
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** request(...) 的回调：成功交给 onConfigResponse，失败交给 onRequestFailed */
	public RequestListener getRequestListener() {
		// Success is routed to onConfigResponse rather than onRequestSuccess, while failure
		// reaches the same onRequestFailed as the activity's own listener.
		return new RequestListener() {
			@Override
			public void onRequestSuccess(HttpResponse response, int actionId) {
				onConfigResponse(response, actionId);
			}

			@Override
			public void onRequestFailed(int actionId) {
				BaseActivity.this.onRequestFailed(actionId);
			}
		};
	}

	@Override
	public void onRequestSuccess(HttpResponse response, int actionId) {
		// Default handlers only close the loading dialog; subclasses override them to use the
		// result.
		hideLoading();
	}

	@Override
	public void onRequestFailed(int actionId) {
		hideLoading();
	}

	public void onConfigResponse(HttpResponse response, int responseCode) {
		hideLoading();
	}

	public void exitApp() {
		// Order matters: the global exit helper runs first, then this screen finishes, then the
		// application is closed with this activity as context.
		AppExitHelper.exit(CloseReason.NORMAL);
		finish();
		MyApplication.close(this);
	}

	/** 返回 true 表示按键已处理 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A subclass that returns true consumes the key, and the framework default is skipped.
		if (handleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back presses go through showNotificationPrompt so a subclass can intercept them; without
		// an override this is the normal back action.
		showNotificationPrompt();
	}

	/** 返回键：默认照常返回，主页面可先提示开启通知 */
	public void showNotificationPrompt() {
		// Calls the framework back handling directly. An override that wants the default must call
		// super here, not onBackPressed, since onBackPressed calls this method again.
		super.onBackPressed();
	}
}
