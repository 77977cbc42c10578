/*
 * Implements the binder interface a game binds to, one instance per game id, and relays login
 * state, friend lists and props to the game's listener. initialize stores the listener and marks
 * the instance alive. It then opens the welcome page when no user is logged in, or builds a
 * UserInfo from the current user and runs onUserLogin. onUserLogin first draws pending props, then
 * fetches an access token, and only after that reports the login to the game. The isAlive flag is
 * set by initialize and cleared by release, and it gates the login, logout and init-failure
 * notifications. The owning service calls onUserLogin, onUserLogout and onDrawProps from its own
 * login and prop events.
 */
package com.welsatix.gmsdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.gmsdk.remoteinterface.DefaultCallback;
import com.welsatix.gmsdk.remoteinterface.DrawPropsCallback;
import com.welsatix.gmsdk.remoteinterface.FriendListCallback;
import com.welsatix.gmsdk.remoteinterface.GMUserListener;
import com.welsatix.gmsdk.remoteinterface.GameMasterRemote;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.activity.MallActivity;
import com.welsatix.yxdr.activity.OriginalGameActivity;
import com.welsatix.yxdr.activity.StartingLogoActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.ModelCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GMServiceImpl extends GameMasterRemote.Stub {

	private static final String TAG = "GMServiceImpl";

	private Context context;
	private String id, key, sceret;
	private long sdkVersion;
	/**
	 * Null until initialize succeeds; while null, onUserLogin and onUserLogout do nothing.
	 */
	private GMUserListener listener;
	/**
	 * True from initialize until release; async callbacks re-check it so a game that released in
	 * the meantime gets no login result.
	 */
	private boolean isAlive;


	public GMServiceImpl(Context context, String id, String key, String sceret, long sdkVersion) {
		this.context = context;
		this.id = id;
		this.key = key;
		this.sceret = sceret;
		this.sdkVersion = sdkVersion;
		
		Log.i(TAG, "connection id : " + id);
	}
	
	@Override
	public void initialize(GMUserListener listener, boolean popupWindow) throws RemoteException {
		// A null listener is rejected before any field changes, so the instance stays not alive.
		if(listener == null)
			throw new RemoteException();

		this.listener = listener;
		isAlive = true;
		//弹出窗口
		CurrentUser cu = OFHttpProxy.getInstance().getCurrentUser();
		// With no logged-in user only the welcome page opens; the game's onUserLogin arrives later
		// through the service's login delegate.
		if(cu == null) {
			//打开欢迎页面
			Intent intent = new Intent(context, StartingLogoActivity.class);
			// NEW_TASK is needed because the context here is the service, not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			if(popupWindow) {
				//打开鱼信首页
				Intent intent = new Intent(context, YXDRActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				context.startActivity(intent);
			}
			
			UserInfo ui = new UserInfo();
			ui.setUserId(cu.userID());
			ui.setUserName(cu.name);
			ui.setPictureUrl(cu.profilePictureUrl);
			
			onUserLogin(ui);
			Log.i(TAG, "logedin . user: " + cu.userID() + " . " + cu.name + " . ");
		}
	}

	@Override
	public void release() throws RemoteException {
		this.isAlive = false;
		
		Log.i(TAG, "release  id: " + id);
	}

	@Override
	public void openPage(String pageID,int tabId) throws RemoteException {
		// pageID must be a fully qualified activity class name; an unknown name is caught as
		// ClassNotFoundException, logged and otherwise ignored.
		try {
			//首页
			if(YXDRActivity.class.getName().equals(pageID)) {
				//打开鱼信首页
				Intent intent = new Intent(context, YXDRActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				context.startActivity(intent);
			}
			//其他页面
			else {
				Intent intent = new Intent(context, Class.forName(pageID));
				// The mall and original-game pages receive this connection's game id as "game_id".
				if(MallActivity.class.getName().equals(pageID)){
                    intent.putExtra("game_id",id);
                    intent.putExtra("game_type", "type");
                }
                else if(TaSpaceActivity.class.getName().equals(pageID)){
                    CurrentUser cu = YXDRApplication.getInstance().getCurrentUser();
                    // The space page is keyed by the current user's id, so without a logged-in
                    // user nothing is opened.
                    if(cu == null){
                        Log.w(TAG, "用户未登录，无法打开空间页面。");
                        return;
                    } else {
                        intent.putExtra("id", cu.userID());
                    }
                }
                else if(OriginalGameActivity.class.getName().equals(pageID)) {
                	intent.putExtra("game_id", id);	//使用缺省id
                }
				// Pages other than the home page are kept out of the recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
			}
		} catch(ClassNotFoundException e) {
			Log.i(TAG, "无法找到打开的Activity。");
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getFriends(final FriendListCallback callback) throws RemoteException {
		// The friend request runs on a new thread, so this binder call returns before the callback
		// fires.
		new Thread() {
			@Override
			public void run() {
				//请求第一页好友列表
				FriendControl.getInstance().reqMyFriendList("1", "9999", new ModelCallback() {

					@Override
					public void onSuccess(Object model) {
						// The model is expected to be a map whose "friends" entry is a list of
						// string maps; each map is read by the keys id, name and
						// profile_picture_url.
						List<Map<String, String>> userList = (List<Map<String, String>>) ((Map<?, ?>) model).get("friends");
						List<UserInfo> uiList = new ArrayList<UserInfo>();
						for(Map<String, String> user : userList) {
							UserInfo ui = new UserInfo();
							ui.setUserId(user.get("id"));
							ui.setUserName(user.get("name"));
							ui.setPictureUrl(user.get("profile_picture_url"));
							uiList.add(ui);
						}
						
						try {
							callback.onSuccess(uiList);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(BaseCallback.Status status, String message) {
						try {
							callback.onFail(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

					// Cached results are ignored, so the game only ever gets the fresh list or a
					// failure.
					@Override
					public void cacheCall(Object cacheModel) {
					}
					
				});
			}
		}.start();
	}

	@Override
	public void getSameGameFriends(final FriendListCallback callback) throws RemoteException {
		//使用id获取好友
		SDKServiceRequest.sameGameFriendsRequest(id, new SDKServiceRequest.RequestCallback() {

			@Override
			public void onSuccess(Object object) {
				List<UserInfo> userList = (List<UserInfo>)object;
				
				try {
					callback.onSuccess(userList);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errMsg) {
				try {
					callback.onFail(errMsg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	@Override
	public void drawProps(String orderNumber, final DrawPropsCallback callback) throws RemoteException {
		Log.i(TAG, "===================drawProps()");
		//领取所有道具
		SDKServiceRequest.drawProps(null, id, new SDKServiceRequest.RequestCallback() {

			@Override
			public void onSuccess(Object object) {
				List<Prop> props = (List<Prop>)object;
				
				try {
					callback.onSuccess(props);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errMsg) {
				try {
					callback.onFailed(errMsg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	@Override
	public void sendMessage(String userID, String msg, String filePath,
			DefaultCallback callback) throws RemoteException {
	}

	@Override
	public void commentNew(String msg, String filePath, DefaultCallback callback)
			throws RemoteException {
	}
	
	/**
	 * Runs on initialize with a logged-in user and on each login event from the service; it does
	 * nothing unless a listener is set and the instance is alive.
	 */
	void onUserLogin(final UserInfo userInfo) {
		if(listener != null && isAlive) {
			// Passing null draws every pending prop for this game before the login is reported.
			onDrawProps(null);
			
			//获取access token
			SDKServiceRequest.getAccessToken(id, new SDKServiceRequest.RequestCallback(){

				@Override
				public void onSuccess(Object object) {
					// The token is stored on the caller's UserInfo object before the game is
					// notified, so the game always sees it filled in on success.
					userInfo.setAccessToken((String)object);
					//通知游戏
					try {
						// Checked again because release may have run while the token request was
						// in flight.
						if(isAlive)
							listener.onUserLogin(userInfo);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(String errMsg) {
					//登录初始化失败
					try {
						if(isAlive)
							listener.onInitFailed("初始化失败！[" + errMsg + "]");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			});
		}
	}
	
	void onUserLogout(UserInfo userInfo) {
		if(listener != null && isAlive) {
			try {
				listener.onUserLogout(userInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	boolean isAlive() {
		return this.isAlive;
	}
	
	/**
	 * A null list means draw all pending props; otherwise only the first prop's order number is
	 * sent, e.g. a list [A with order "x", B] requests order "x".
	 */
	void onDrawProps(List<Prop> propList) {
		
		//获取通知的道具，之前的道具是否已领取
		final String orderNumber;
		if(propList == null) {
			orderNumber = null;
		} else {
			// Callers must pass a non-empty list here; the service filters out empty ones before
			// calling.
			orderNumber = propList.get(0).getOrderNumber();
		}
		
		//日志
		if(orderNumber == null)
			Log.i(TAG, "领取所有道具。");
		else
			Log.i(TAG, "及时领取道具，order number：" + orderNumber);
		
		//领取道具
		SDKServiceRequest.drawProps(orderNumber, id, new SDKServiceRequest.RequestCallback(){

			@Override
			public void onSuccess(Object object) {
				// Null or empty results are not forwarded, so the game is told only when at least
				// one prop was drawn.
				if(listener != null && object != null && ((List<Prop>)object).size() > 0) {
					try {
						listener.onReceiveProps((List<Prop>)object);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
					Log.i(TAG, "领取道具成功，个数：" + ((List<Prop>)object).size());
				}
			}

			@Override
			public void onFailed(String errMsg) {
				// Failures are only logged; the game's listener is not told.
				Log.i(TAG, "领取道具失败！orderNumber: " + orderNumber);
			}
			
		});
	}
}
