/*
 * Shows a web authorisation page for binding a Sina or Tencent account. The page's JavaScript
 * reaches sns_login_callback through the "ShareInterface" bridge. The outcome goes to a static
 * AuthCallback that registAuthCallback must set before launch, and the back key reports a cancel.
 */
package com.welsatix.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthActivity extends Activity {
	
	/**
	 * Static, so each launch uses whichever callback was registered last.
	 */
	private static WeiboPoxy.AuthCallback callback;
	public static void registAuthCallback(WeiboPoxy.AuthCallback _callback){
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
		// Only the exact string "Sina" selects Sina; any other value, including a missing extra,
		// selects Tencent.
		String type = getIntent().getStringExtra("type");
		if( WeiBoType.Sina.toString().equals(type)){
			this.weiBoType = WeiBoType.Sina ;
		}else{
			this.weiBoType = WeiBoType.Tencent ;
		}
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	private Handler handler;
	private WeiBoType weiBoType;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The callback gets onCancel before the activity finishes, and the key still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (callback != null) {
				this.callback.onCancel(weiBoType);
			}
			AuthActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called from page JavaScript off the main thread, so the work is posted to the Handler made
	 * in onCreate on the main thread. A result of 1 marks the type as bound in WeiboPoxy and
	 * reports success; any other value reports failure. The activity finishes in both cases.
	 */
	public void sns_login_callback(final int result) {
		Log.e("sns_login_callback",result+"");
		
		handler.post(new Runnable() {
			public void run() {
				if (result == 1) {
					if(weiBoType==WeiBoType.Sina){
						WeiboPoxy.getInstance().setBindSina();
					}else{
						WeiboPoxy.getInstance().setBindTencent();
					}
					if (callback != null) {
						callback.onSucess(weiBoType);
					}
				} else {
					if (callback != null) {
						callback.onFaile(weiBoType);
					}
				}
				AuthActivity.this.finish();
			}
		});
	}
}
