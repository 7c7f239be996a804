/*
 * Shows the title and loads the URL passed in the launching intent into a WebView.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

/** 网页页面：extra "html" 为地址，"title" 为标题 */
public class EmbedHtmlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_embed_html);
		((TextView) findViewById(R.id.embed_html_title)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.embed_html_web);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("html"));
	}
}
