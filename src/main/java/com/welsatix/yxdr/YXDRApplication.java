/*
 * Sets up the app's shared services once per process and keeps process-wide state: the latest
 * registered activity, unread counts and a prop-claim listener. onCreate stores the instance
 * before anything else, so getInstance and the static getSharedPreferences work only after it has
 * run.
 */
package com.welsatix.yxdr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.welsatix.database.BaseHelperDB;
import com.welsatix.database.CachesDB;
import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintSettings;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.utils.DeviceInfo;
import com.welsatix.utils.MediaPlayer;
import com.welsatix.utils.UserLogs;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.service.CoreService;

import java.util.List;

/**
 * 应用: 初始化网络, 数据库, 微博, 日志和存储, 启动后台服务, 记录当前界面和未读数
 */
public class YXDRApplication extends Application {

	private static YXDRApplication instance;

	/** 最近一次签到并启动的游戏包名, 该游戏启动时不再弹出签到 */
	public static String lastSignAndStartPackage = "";

	/** 广场 @我的 和 评论我的 未读数 */
	public int atMe;
	public int commentMe;
	/** 空间的私信, 系统消息和好友请求未读数 */
	public int spaceUnRead_person;
	public int spaceUnRead_system;
	public int spaceUnRead_friend;

	private Activity currentActivity;
	private OnDrawPropsListener onDrawPropsListener;
	private Handler postHandler;

	public static YXDRApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Created on the main thread in onCreate, so posts to it run on the main thread.
		postHandler = new Handler();
		AppStorage.init(this);
		BaseHelperDB.init(this, BaseHelperDB.dbVersion);
		CachesDB.init(this);
		// The user log goes in the private files directory and is tagged with the version name, or
		// "" if it cannot be read.
		UserLogs.init(getFilesDir().getAbsolutePath() + "/user_logs.csv", DeviceInfo.getAppVersionName(this));
		OFHttpProxy.init(this, new OpenFeintSettings(this));
		WeiboPoxy.init(this);
		MediaPlayer.getInstance(this).initSoundPool(new int[] { R.raw.shake_sound }, 1);
		startService(new Intent(this, CoreService.class));
	}

	public CurrentUser getCurrentUser() {
		return OFHttpProxy.getInstance().getCurrentUser();
	}

	/** 未登录时为"" */
	public String getCurrentUserId() {
		CurrentUser user = getCurrentUser();
		return user == null ? "" : user.userID();
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		// Overwrites the previous value, so the last caller wins.
		currentActivity = activity;
	}

	/** 首次进入各页面的引导标记 first_enter_* */
	public static SharedPreferences getSharedPreferences() {
		// Uses the instance set in onCreate; a call made before that finds it null.
		return instance.getSharedPreferences("yxdr", MODE_PRIVATE);
	}

	public List<PackageInfo> getInstalledPackages() {
		return getPackageManager().getInstalledPackages(0);
	}

	/**
	 * 广告位. 广告服务不可用, 这是不显示广告的替代实现.
	 */
	public void GuoheGuanggao(Activity activity) {
	}

	public void setOnDrawPropsListener(OnDrawPropsListener listener) {
		// Only one listener is kept; a new one replaces the last, and null removes it.
		onDrawPropsListener = listener;
	}

	public void onDrawProps(String gameId, List<Prop> propList) {
		// With no listener, the claimed props are not delivered anywhere.
		if (onDrawPropsListener != null) {
			onDrawPropsListener.onDrawProps(gameId, propList);
		}
	}

	/** 主线程的Handler */
	public Handler getPostHandler() {
		return postHandler;
	}
}
