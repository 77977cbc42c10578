/*
 * Shows a web game in a WebView that fills the screen. It uses landscape only when screen_type is
 * exactly "heng", and portrait otherwise, including when the extra is absent.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页游戏: web_url 的页面, screen_type "heng" 横屏, 其它竖屏
 */
public class WebGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation("heng".equals(getIntent().getStringExtra("screen_type"))
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The WebView is created in code and set as the whole content view, so no layout file is
		// involved.
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 游戏内的链接留在本页
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("web_url"));
	}
}
