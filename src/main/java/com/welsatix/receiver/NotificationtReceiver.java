/*
 * Broadcast receiver that refreshes notifications for the signed-in user. Each broadcast resets
 * the context, entity and NotificationManager fields, then works under obLock. If a user is signed
 * in, it syncs and queries that user's notifications; otherwise it starts an auto-login. The time
 * helpers read the system clock, and setSpecifiedTime stores the current minute in a static field
 * that is shared by all instances and only read for logging here.
 */
package com.welsatix.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.control.NotificationControl;
import com.welsatix.yxdr.model.EntityNotification;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings({ "unused", "deprecation" })
public class NotificationtReceiver extends BroadcastReceiver {

	private Context mContext;
	URL murl;
	private EntityNotification notification;
	private NotificationManager nm;
	private final Object obLock = new Object();
	private final Object queryLock = new Object();
	private final ArrayList<EntityNotification> notifications = new ArrayList<EntityNotification>();
	private String userID;
	Calendar mCalendar = Calendar.getInstance();
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		notification = new EntityNotification();
		nm = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		intent.getAction().equals(Intent.ACTION_TIME_CHANGED);
		synchronized (obLock) {
			Log.e("CW", "receiver notification");
			//获取用户ID
			if(OFHttpProxy.getInstance().getCurrentUser()!=null){
				userID=OFHttpProxy.getInstance().getCurrentUser()
						.userID();
				NotificationControl.getInstance().insertOrUpdateDB(userID,context);
				Log.e("cw","userid is "+userID);
				Log.e("cw", specifiedTime + " " + getNowTime());
				NotificationControl.getInstance().queryNotification();
			}else{
				// Without a user, only an auto-login starts, and its outcome is just logged; a 2xx
				// code counts as success, and this broadcast does no notification work.
				OFHttpProxy.getInstance().autoLogin(new HttpCallback(){

					@Override
					public void onResponse(int responseCode,
							byte[] responseBody) {
						if(responseCode>=200&&responseCode<300){
							Log.i("autologin", "NotificationReceiver 自动登录成功");
						}else{
							Log.i("autologin", "NotificationReceiver 自动登录失败！");
						}
					}
					
				});
				Log.e("cw","userid is null");
			}
		}
	}

	/**
	 * 获得当前系统时间
	 */
	public String getTime() {
		// Formats the current time as a 12-digit string running from year down to minute, in the
		// default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");// 设置日期格式
		Calendar mCalendar = Calendar.getInstance();
		String currenttime = df.format(mCalendar.getTime()); 
		return currenttime;
	}

	// Returns the minute of the current hour, 0 to 59; at 14:07 the formatted "07" parses to 7.
	public int getNowTime() {
		SimpleDateFormat df = new SimpleDateFormat("mm");
		Calendar mCalendar = Calendar.getInstance();
		String currenttime = df.format(mCalendar.getTime());
		int currentTime = Integer.parseInt(currenttime);
		return currentTime;
	}

	// Static, so a value set by setSpecifiedTime is seen by every instance; it stays 0 until that
	// method is called.
	private static int specifiedTime;

	public static void setSpecifiedTime() {
		SimpleDateFormat df = new SimpleDateFormat("mm");
		Calendar mCalendar = Calendar.getInstance();
		String strTime = df.format(mCalendar.getTime());
		specifiedTime = Integer.parseInt(strTime);
	}

	
}
