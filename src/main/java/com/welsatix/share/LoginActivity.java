/*
 * Shows a web login page for a Sina or Tencent account and reports the result to a static
 * LoginCallback set by registLoginCallback. The page's JavaScript calls c9_sns_login_callback
 * through the "ShareInterface" bridge. The back key reports a cancel and closes the page.
 */
package com.welsatix.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginActivity extends Activity {
	
	/**
	 * Shared by all launches; the latest registration wins.
	 */
	private static WeiboPoxy.LoginCallback callback;
	public static void registLoginCallback(WeiboPoxy.LoginCallback _callback){
		callback = _callback ;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler=new Handler();
		WebView webview=new WebView(this);
		setContentView(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setSaveFormData(false);
		webview.addJavascriptInterface(this, "ShareInterface");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
		});
		String type = getIntent().getStringExtra("type");
		// Anything other than "Sina", including null, is treated as Tencent.
		if (WeiBoType.Sina.toString().equals(type)) {
			this.weiBoType = WeiBoType.Sina;
		} else {
			this.weiBoType = WeiBoType.Tencent;
		}
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	private Handler handler;
	private WeiBoType weiBoType;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (callback != null) {
				this.callback.onCancel(weiBoType);
			}
			LoginActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A result of 0 means failure; any other value is taken as the user id, so 12345 yields a User
	 * whose id is "12345". Work is posted to the main-thread Handler, and the activity finishes
	 * afterwards.
	 */
	public void c9_sns_login_callback(final int result) {
		handler.post(new Runnable() {
			public void run() {
				if (result ==0) {
					if (callback != null) {
						callback.onFaile(weiBoType,"微博登录失败");
					}
				} else {
					if (callback != null) {
						WeiboPoxy.User user = new WeiboPoxy.User();
						user.setUser_id(""+result);
						callback.onSucess(weiBoType,user);
					}
				}
				LoginActivity.this.finish();
			}
		});
	}
}
