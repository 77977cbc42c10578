package com.welsatix.gmsdk.remoteinterface;

import com.welsatix.gmsdk.entity.UserInfo;

interface FriendListCallback {
	void onSuccess(in List<UserInfo> userList);
	void onFail(String errMsg);
}
