/*
 * Runs SDK service requests against the server after one login made before the class's tests.
 * Three tests first get an access token through testAccessToken. They then build a server URL from
 * the current user id, that token and app id 2, and fetch it on a new thread with getHttpData. A
 * failed token request goes straight to the test's callback, and getHttpData turns the HTTP
 * outcome into a message and a pass flag.
 */
package com.welsatix.test;

import android.util.Log;

import com.welsatix.gmsdk.service.SDKServiceRequest;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.testframework.Test;
import com.welsatix.testframework.TestCallback;
import com.welsatix.testframework.TestUtils;
import com.welsatix.yxdr.YXDRApplication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@Test("SDK请求测试")
public class SDKRequestTest {
	
	/**
	 * Runs before the class's tests; any 2xx reply to the fixed account login reports success, and
	 * any other reply reports failure.
	 */
	@Test.BeforeClass
	public void login(final TestCallback callback) {	
		OFHttpProxy.getInstance().login("test_user", "PASSWORD_PLACEHOLDER", "", new HttpCallback() {
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				boolean b = (responseCode >= 200 && responseCode < 300);
				callback.onTestOver(b ? "登陆成功" : "登陆失败", b);
			}
		});
	};
	
	@Test("领取道具")
	public void testDrawProps(final TestCallback tc){
		// The success data is formatted with TestUtils for display, and a failure message is
		// passed through unchanged.
		SDKServiceRequest.drawProps(null, "15", new SDKServiceRequest.RequestCallback() {
			
			@Override
			public void onSuccess(Object data) {
				tc.onTestOver(TestUtils.formatObject(data), true);
			}
			
			@Override
			public void onFailed(String msg) {
				tc.onTestOver(msg, false);
			}
		});
	
	
	}
	
	@Test("获取AccessToken")
	public void testAccessToken(final TestCallback tc){
		// The 2 asked for here is the same value sent as app_id in the URLs below; the success
		// data is cast to String because the callers use it as the token.
		SDKServiceRequest.getAccessToken("2", new SDKServiceRequest.RequestCallback() {
			
			@Override
			public void onSuccess(Object data) {
				tc.onTestOver((String)data, true);
			}
			
			@Override
			public void onFailed(String msg) {
				tc.onTestOver(msg, false);
			}
		});
		
	}
	
	@Test("模拟服务器请求用户信息")
	public void testGetUserInfo(final TestCallback tc){
		// Wraps the callback of testAccessToken: on success the message is the token, and on
		// failure the error text is passed on unchanged.
		testAccessToken(new TestCallback() {
			
			@Override
			public void onTestOver(String message, boolean testPass) {
				if (testPass) {
					String url = OpenFeintInternal.getInstance().getServerUrl() + "/c9/users/"+ YXDRApplication.getInstance().getCurrentUserId() + "?access_token=" + message + "&app_id=2";
					// Only the logged copy has the token swapped for ***; the URL that is fetched
					// still carries it.
					Log.i("sdktest", "get user info url="+url.replace("access_token=" + message, "access_token=***"));
					getHttpData(url, tc);
				}else{
					tc.onTestOver(message, testPass);
				}
			}
		});
		
	}
	
	@Test("模拟服务器请求用户好友列表")
	public void testGetFriends(final TestCallback tc){
		testAccessToken(new TestCallback() {
			
			@Override
			public void onTestOver(String message, boolean testPass) {
				if (testPass) {
					// Same flow as above, but with the friends list path and the user id sent as a
					// query parameter.
					String url = OpenFeintInternal.getInstance().getServerUrl() + "/c9/friends/list_all?user_id="+ YXDRApplication.getInstance().getCurrentUserId() + "&access_token=" + message + "&app_id=2";
					Log.i("sdktest", "get user info url="+url.replace("access_token=" + message, "access_token=***"));
					getHttpData(url, tc);
				}else{
					tc.onTestOver(message, testPass);
				}
			}
		});
		
	}
	
	@Test("模拟服务器请求开通了相同游戏的好友列表")
	public void testGetSameGameFriends(final TestCallback tc){
		testAccessToken(new TestCallback() {
			
			@Override
			public void onTestOver(String message, boolean testPass) {
				if (testPass) {
					// Same flow again, for the list of friends on the same game.
					String url = OpenFeintInternal.getInstance().getServerUrl() + "/c9/internal_applications/friends_list?user_id="+ YXDRApplication.getInstance().getCurrentUserId() + "&access_token=" + message + "&app_id=2";
					Log.i("sdktest", "get user info url="+url.replace("access_token=" + message, "access_token=***"));
					getHttpData(url, tc);
				}else{
					tc.onTestOver(message, testPass);
				}
			}
		});
		
	}
	
	/**
	 * Sends one GET on a new thread and reports once. A 2xx reply passes with the body. Any other
	 * status fails with the code and the UTF-8 body. If execute throws, msg holds the exception
	 * class name and the flag stays false.
	 */
	private void getHttpData(final String url, final TestCallback tc) {
		new Thread(){
			@Override
			public void run() {
				HttpUriRequest hur = new HttpGet(url);
				HttpClient hc = new DefaultHttpClient();
				HttpResponse hr = null;
				String msg = null;
				boolean b = false;
				
				try {
					hr = hc.execute(hur);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg = e.getClass().toString();
				} catch (IOException e) {
					e.printStackTrace();
					msg = e.getClass().toString();
				}
				
				if (hr != null) {
					int statusCode = hr.getStatusLine().getStatusCode();
					if (statusCode < 200 || statusCode >= 300) {
						try {
							// Error bodies are decoded as UTF-8, while the success body below uses
							// the charset of the entity or the library default.
							msg = "responseCode: " + statusCode + " " + new String(EntityUtils.toString(hr.getEntity(), "utf-8"));
						} catch (ParseException e) {
							e.printStackTrace();
							msg = e.getClass().toString();
						} catch (IOException e) {
							e.printStackTrace();
							msg = e.getClass().toString();
						}
					}else{
						try {
							msg = EntityUtils.toString(hr.getEntity());
							b = true;
						} catch (ParseException e) {
							e.printStackTrace();
							msg = e.getClass().toString();
						} catch (IOException e) {
							e.printStackTrace();
							msg = e.getClass().toString();
						}
					}
				}
				// The client is shut down on every path before the result is reported, which
				// releases its connections.
				hc.getConnectionManager().shutdown();
				tc.onTestOver(msg, b);
			}
			
		}.start();
	}

}
