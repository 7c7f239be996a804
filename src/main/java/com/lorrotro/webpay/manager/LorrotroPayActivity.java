/*
 * Shows a payment page in a full-screen WebView. onCreate parses an order from an intent extra,
 * enables JavaScript, DOM storage and zoom, attaches the page and chrome clients plus a JavaScript
 * bridge, loads the order's URL and wraps the view in a centered LinearLayout. Pressing back sends
 * a result through PayResultNotifier, clears the shared PayState listener and params, and closes
 * the screen.
 */
package com.lorrotro.webpay.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorrotro.webpay.PayState;
import com.lorrotro.webpay.util.PayLogger;
import com.lorrotro.webpay.util.PayOrderParser;
import com.lorrotro.webpay.entity.PayOrder;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class LorrotroPayActivity extends Activity {
	/**
	 * Set true in onCreate before the first onResume, so the check there passes on the very first
	 * resume as well.
	 */
	boolean pageLoaded = false;
	public static Activity currentActivity;
	protected ViewGroup rootView;
	private WebView webView;
	private LorrotroWebViewClient webViewClient;
	private WebSettings webSettings;
	Context context;
	private LorrotroChromeClient chromeClient;
	private JsInterface jsInterface;
	private PayOrder payOrder;

	@Override
	public void onBackPressed() {
		// The result is sent before the shared PayState fields are cleared; then the screen
		// finishes.
		PayResultNotifier.sendResult(StringDecoder.decode(""));
		PayState.payListener = null;
		PayState.payParams = null;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		currentActivity = this;

		// Throws NullPointerException if the intent has no extras or lacks the decoded key, since
		// the lookup and toString are chained without checks.
		payOrder = PayOrderParser.parse(this.getIntent().getExtras().getString(StringDecoder.decode("")).toString());

			this.webView = new WebView(this.context);
			this.webViewClient = new LorrotroWebViewClient();
			this.chromeClient = new LorrotroChromeClient();
			this.jsInterface = new JsInterface(this.context);

			this.webSettings = this.webView.getSettings();
			// setAllowUniversalAccessFromFileURLs is public only from API 16, so older releases
			// look the method up by name instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webSettings.setAllowUniversalAccessFromFileURLs(true);
			} else {
				// 旧版本通过反射开启同一设置
				try {
					Method m = webSettings.getClass().getMethod(StringDecoder.decode(""), boolean.class);
					if (m != null) {
						m.invoke(webSettings, true);
					}
				} catch (NoSuchMethodException e) {
					// Each failure is only printed, so setup continues and the page still loads
					// without this setting.
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			this.webSettings.setJavaScriptEnabled(true);// 允许调用js
			this.webSettings.setDomStorageEnabled(true);// 启用DOM存储
			this.webSettings.setBuiltInZoomControls(true);// 支持缩放
			this.webSettings.setSavePassword(false);// 不保存密码
			this.webSettings.setDefaultTextEncodingName(StringDecoder.decode(""));

			this.webView.setWebViewClient(this.webViewClient);
			this.webView.setWebChromeClient(this.chromeClient);

			String url = this.payOrder.getUrl();
			PayLogger.log(StringDecoder.decode("") + url);
			this.webView.loadUrl(url);
			// The same bridge object is registered under two decoded names, so page scripts can
			// reach it through either.
			this.webView.addJavascriptInterface(jsInterface, StringDecoder.decode(""));
			this.webView.addJavascriptInterface(jsInterface, StringDecoder.decode(""));
			pageLoaded = true;
			this.rootView = new LinearLayout(context);
			LinearLayout.LayoutParams rootViewLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			((LinearLayout) this.rootView).setGravity(Gravity.CENTER);
			this.rootView.addView(this.webView, rootViewLayout);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			this.setContentView(rootView, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pageLoaded) {
			PayLogger.log(StringDecoder.decode(""));
		}
		pageLoaded=true;
	}
}
