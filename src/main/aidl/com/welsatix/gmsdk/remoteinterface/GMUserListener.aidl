package com.welsatix.gmsdk.remoteinterface;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;

/**
 * 游戏端的用户监听
 */
interface GMUserListener {
	void onUserLogin(in UserInfo userInfo);
	void onUserLogout(in UserInfo userInfo);
	void onInitFailed(String message);
	void onReceiveProps(in List<Prop> propList);
}
