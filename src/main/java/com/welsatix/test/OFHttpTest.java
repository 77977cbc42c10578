/*
 * Exercises login, weibo login and photo upload on the OFHttpProxy singleton. Test annotations
 * label the String parameters that the framework asks the user for. Each test ends by passing the
 * response text and a pass flag to its TestCallback, and any 2xx code counts as a pass.
 */
package com.welsatix.test;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.testframework.Test;
import com.welsatix.testframework.TestCallback;

@Test("OFHttp测试")
public class OFHttpTest {

	@Test("登录")
	public void testLogin(@Test("用户名") String username, @Test("密码") String password, final TestCallback tc) {
		OFHttpProxy.getInstance().login(username, password, "", new HttpCallback() {
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				if (responseCode >= 200 && responseCode < 300) {
					tc.onTestOver(new String(responseBody), true);
				} else {
					tc.onTestOver(new String(responseBody), false);
				}
			}
		});
	}

	@Test("微博登录")
	public void testWeiboLogin(@Test("微博ID") String weibo_id, @Test("微博名称") String weibo_name, final TestCallback tc) {
		OFHttpProxy.getInstance().weiboLogin(weibo_id, new HttpCallback() {
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				tc.onTestOver(new String(responseBody), (responseCode >= 200 && responseCode < 300));
			}
		});
	}
	
	@Test("照片上传")
	public void testPhotoUpload(final TestCallback tc) {
		OrderedArgList args = new OrderedArgList();
		args.put("photo[topic]", "wahaha");
		
		CurrentUser cu = OFHttpProxy.getInstance().getCurrentUser();
		// Without a logged-in user the test fails at once. The failure is reported from a new
		// thread, so the callback does not run inside this call.
		if (cu == null) {
			new Thread() {
				public void run() {
					tc.onTestOver("请先登录", false);
				}
			}.start();
		} else {
			args.put("photo[user_id]", cu.userID());
			// Uploads the file at the fixed local path as the photo[picture] field, with the topic
			// and user id as form fields, to the /c9/photos path.
			OFHttpProxy.getInstance().uploadProfile("/c9/photos", args, "/sdcard/abc.jpg", "photo[picture]", "", new HttpCallback() {
				@Override
				public void onResponse(int responseCode, byte[] responseBody) {
					// The response code is put in the message so that failures show it next to the
					// body.
					tc.onTestOver("responseCode: " + responseCode + "\n" + new String(responseBody), (responseCode >= 200 && responseCode < 300));					
				}
			});		
		}
	}
}
