/*
 * Android service that hosts one GMServiceImpl per game id, keyed by the "id" extra of the bind
 * intent. onCreate registers the service as the app's prop-draw listener and a Delegate as the SDK
 * user listener, and onDestroy clears both. Login and logout events from the Delegate fan out to
 * every alive binder, while a prop notification goes only to the binder for its game id. onUnbind
 * releases the binder but keeps it in the map, so a later bind with the same id returns the same
 * instance.
 */
package com.welsatix.gmsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.gmsdk.entity.UserInfo;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.OpenFeintDelegate;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.OnDrawPropsListener;
import com.welsatix.yxdr.YXDRApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameMasterRemoteService extends Service implements
		OnDrawPropsListener {

	private static final String TAG = "GMRemoteService";

	/**
	 * Entries are created on the first bind for an id and never removed.
	 */
	private Map<String, GMServiceImpl> binderMap;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "onCreate");

		binderMap = new HashMap<String, GMServiceImpl>();
		setForeground(true);

		YXDRApplication.getInstance().setOnDrawPropsListener(this);
		OFHttpProxy.getInstance().setSDKUserListener(new Delegate());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent != null) {
			String action = intent.getAction();
			Log.i(TAG, "GMService start. action: "
					+ (action == null ? "no action" : action));

			if (action == null)
				return;

			if ("com.welsatix.yxdr".equals(action)) {

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		YXDRApplication.getInstance().setOnDrawPropsListener(null);
		OFHttpProxy.getInstance().setSDKUserListener(null);

		Log.i(TAG, "onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		String id = intent.getStringExtra("id");
		String key = intent.getStringExtra("key");
		String sceret = intent.getStringExtra("sceret");
		// A missing "sdkversion" extra yields 0.
		long sdkVersion = intent.getLongExtra("sdkversion", 0); // 默认版本
		// A repeat bind with a known id reuses the existing instance, so the key, sceret and
		// version in the new intent are ignored.
		if (!binderMap.containsKey(id)) {
			binderMap.put(id, new GMServiceImpl(this, id, key, sceret,
					sdkVersion));
		}

		Log.i(TAG, "onBind!   key: " + key + "  action: " + action);

		return binderMap.get(id);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);

		Log.i(TAG, "onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		String id = intent.getStringExtra("id");
		GMServiceImpl gms = binderMap.get(id);
		//防止遗漏：调用release
		if(gms != null && gms.isAlive()) {
			try {
				gms.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		Log.i(TAG, "on unbind!   id: " + id);

		// Returning false means onRebind is not called; each new bind goes through onBind again.
		return false; // 返回true时再次绑定会调用onRebind
	}

	@Override
	public void onDrawProps(String gameID, List<Prop> propList) {
		GMServiceImpl gmsImpl = binderMap.get(gameID);
		if (gmsImpl != null && gmsImpl.isAlive()) {
			// Empty lists are filtered here because GMServiceImpl.onDrawProps reads the first
			// element.
			if (propList != null && propList.size() > 0)
				gmsImpl.onDrawProps(propList);
		}
		Log.i(TAG, "收到道具领取通知.");
	}

	class Delegate extends OpenFeintDelegate {

		@Override
		public void userLoggedIn(CurrentUser cu) {
			super.userLoggedIn(cu);
			
			// One UserInfo is built per event and handed to every alive binder.
			UserInfo ui = new UserInfo();
			ui.setUserId(cu.userID());
			ui.setUserName(cu.name);
			ui.setPictureUrl(cu.profilePictureUrl);

			for (GMServiceImpl gmsImpl : binderMap.values()) {
				if (gmsImpl != null && gmsImpl.isAlive()) {
					gmsImpl.onUserLogin(ui);
				}
			}
		}
		
		@Override
		public void userLoggedOut(User user) {
			super.userLoggedOut(user);
			
			UserInfo ui = new UserInfo();
			ui.setUserId(user.userID());
			ui.setUserName(user.name);
			ui.setPictureUrl(user.profilePictureUrl);

			for (GMServiceImpl gmsImpl : binderMap.values()) {
				if (gmsImpl != null && gmsImpl.isAlive()) {
					gmsImpl.onUserLogout(ui);
				}
			}
		}
	}
}
