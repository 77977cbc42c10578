package com.welsatix.gmsdk.remoteinterface;

import com.welsatix.gmsdk.remoteinterface.GMUserListener;
import com.welsatix.gmsdk.remoteinterface.FriendListCallback;
import com.welsatix.gmsdk.remoteinterface.DrawPropsCallback;
import com.welsatix.gmsdk.remoteinterface.DefaultCallback;

/**
 * 游戏通过SDK绑定的服务接口
 */
interface GameMasterRemote {
	void initialize(GMUserListener listener, boolean popupWindow);
	void release();
	void openPage(String pageID, int tabId);
	void getFriends(FriendListCallback callback);
	void getSameGameFriends(FriendListCallback callback);
	void drawProps(String orderNumber, DrawPropsCallback callback);
	void sendMessage(String userID, String msg, String filePath, DefaultCallback callback);
	void commentNew(String msg, String filePath, DefaultCallback callback);
}
