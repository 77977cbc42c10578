/*
 * Shows a server-hosted weekly-choice page in a WebView, or closes at once with a toast when there
 * is no network. The page's script can call a bridge object named "game_info" to load a
 * server-relative path, set the title text, or show or hide a download button. Those calls are
 * posted to the UI thread through a shared Handler. Links under the server URL stay in the
 * WebView, while other links and any file downloads are passed to an external ACTION_VIEW intent.
 * The Back key walks the WebView history before leaving the activity.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.utils.DialogCreator;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;

public class WeeksSelectActivity extends Activity{
	public static final String EX_TYPE = "type";
	public static final String EX_ID   = "id";
	private Handler handler;
	private Context context;
	Button bt; 
	
	private WebView webView; 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weeksselect);
		context=this;
		// Created on the main thread so that the bridge callbacks, which WebView invokes off the
		// UI thread, can post their view changes back to it.
		handler = new Handler();  
		init();
	}
	
	
	public void init(){
		webView = (WebView)findViewById(R.id.week_web);  
		bt=(Button)findViewById(R.id.week_bt);
		// finish() does not end onCreate, so the return is what stops the WebView setup and page
		// load from running.
		if(!OFHttpProxy.getInstance().isNetworkConnected()){ 
			Toast.makeText(context, "对不起，无法连接到网络！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} 
		WebSettings ws=webView.getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		// Each public method of this object can be called from page script as game_info.push(...),
		// game_info.settitle(...) and so on.
		webView.addJavascriptInterface(new Object(){
					   public void push(final String path){
						   handler.post(new Runnable() {
							@Override
							public void run() {
								// The path is appended as is, so it needs its own leading slash,
								// for example "/c9/weekly_choices/7".
								webView.loadUrl(OpenFeintInternal.getInstance().getServerUrl() +path);
							}
						});
					   }
					   public void settitle(final String name){
						   handler.post(new Runnable() {
							@Override
							public void run() {
								TextView tx=(TextView)findViewById(R.id.tx_name);
								tx.setText(name);
							}
						}); 
						   // This log runs at once on the calling thread, before the posted title
						   // change.
						   Log.e("cxs", "name="+name);
					   }
					   
					   public void game_download(final String visible, final String url,final String publisher,final String mpackage,final String gameid ){
						   Log.e("cxs", "visible"+visible);
						   Log.e("cxs", "game_id="+url);  
						    handler.post(new Runnable() { 
								@Override
								public void run() {  
									   // Only the exact string "true" shows the button; "false" or
									   // any other value hides it.
									   if(visible.equals("true")){
										   bt.setVisibility(View.VISIBLE);
										   // Each visible call replaces the listener, so a tap
										   // uses the url, publisher, package and game id from the
										   // latest call.
										   bt.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												DialogCreator.showDownLoadDialog(context, url,publisher,mpackage, gameid);
											}
										});
									   }else{
										   bt.setVisibility(View.GONE);
									   }
								}
							}); 
					   } 		   
				}, "game_info"); 
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				try {
					// A download is opened by whatever app handles the URL; if no app can, the
					// exception is only logged.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					Log.e("NativeBrowser", "onDownloadStart:" + e.getMessage());
				}
			}
		});
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// load the start page
		String id=getIntent().getStringExtra(EX_ID);
		String type=getIntent().getStringExtra(EX_TYPE);
		String url=null;
		// Only whether the "type" extra exists matters, not its value. With id "12" and any type,
		// the details path "/c9/weekly_choice_details/12" is used; without a type,
		// "/c9/weekly_choices/12" is used.
		if(type!=null){
			 url=OpenFeintInternal.getInstance().getServerUrl() + "/c9/weekly_choice_details/"+id;
		}else{
			 url=OpenFeintInternal.getInstance().getServerUrl() + "/c9/weekly_choices/"+id;
		}
		Log.e("cxs", "url="+url+"===type="+type);  
		webView.loadUrl(url);
		 
		webView.setWebViewClient(new WebViewClient(){ 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bisLoading;
				// The prefix comes from OFHttpProxy, while the page URLs above are built from
				// OpenFeintInternal's server URL.
				String strUrl = OFHttpProxy.getInstance().getServerUrl();
				if( url.startsWith(strUrl) )
				{
					view.loadUrl(url);
					bisLoading = true;
				}
				else
				{
					try {
						startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						Log.e("NativeBrowser", "shouldOverrideUrlLoading:" + e.getMessage());
					}
					bisLoading = true;
				}
				// Both branches return true, so the WebView never navigates on its own: matching
				// links are reloaded explicitly and all others leave the app.
				return bisLoading;
			}
		});
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes to the previous page while history exists; with none, the default handling
		// closes the activity.
		if( keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() )
	    {
	    	webView.goBack();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		// Passing true also deletes the on-disk cache files before the WebView is released.
		webView.clearCache(true);
		webView.destroy();
		super.onDestroy();
	}

     
}
