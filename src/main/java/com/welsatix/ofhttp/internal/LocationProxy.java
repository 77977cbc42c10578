/*
 * Keeps one process-wide holder of the latest device location, which system location updates keep
 * current. On first creation it seeds the location from the last known GPS fix, falling back to
 * the network provider. It then registers a listener on each enabled provider. The GPS listener
 * updates the shared location and tracks whether GPS is on, and the network listener writes only
 * while that flag is false. startListener can register the GPS listener later if no GPS listener
 * has been recorded. Static helpers open the location settings screen and report whether GPS is
 * enabled.
 */
package com.welsatix.ofhttp.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class LocationProxy
{
	/**
	 * Created lazily by getInstance, and every later call returns this same object whatever
	 * context is passed.
	 */
	private static LocationProxy instance;
	private Context context;
	/**
	 * Latest known fix, which stays null when no provider had a last known location and no update
	 * has arrived yet.
	 */
	private Location location;
	/**
	 * Starts false and is changed only by the GPS listener's enable and disable callbacks, and the
	 * network listener reads it to avoid overwriting GPS fixes.
	 */
	private boolean gpsEnable;
	/**
	 * Non-null once a GPS listener was registered, and startListener checks it so that a second
	 * one is not registered.
	 */
	private GpsLocationListener gpsLocationListener;
	
	private GpsStatus.Listener gpsStatusListaner = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event)
		{
			switch (event)
			{
			case GpsStatus.GPS_EVENT_FIRST_FIX://GPS状态变化时的事件，如：卫星搜索、定位成功等
				break;
			}
		}
	};
	/**
	 * Plain values set and read by callers; none of the location code here writes them.
	 */
	private String log;
	private String lat;
	
	public static LocationProxy getInstance(Context context){
		if(instance == null){
			instance = new LocationProxy(context);
		}
		return instance;
	}
	
	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	private LocationProxy(Context context){
		this.context = context;
		init();
	}
	
	private void init(){
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSenable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isAGPSenable = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isGPSenable) {
			try {
				//获取上次的地址
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				// Updates are requested no more often than every 30*60*1000 = 1,800,000 ms (30
				// minutes) and only after at least 100 metres of movement.
				GpsLocationListener listener = new GpsLocationListener();
				//注册一个位置变化的监听
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30*60*1000, 100, listener);
				// Assigned only after the request succeeds, so a failed registration leaves it
				// null and startListener can try again later.
				gpsLocationListener = listener;
				OpenFeintInternal.log("Location","GPS Listener 设置成功！");
				
			} catch (Exception e) {
				OpenFeintInternal.log("Location",e.getMessage());
			}
		}
		
		if(isAGPSenable){
			try {
				// The GPS last fix takes priority, and the network one only fills in when GPS gave
				// none.
				if(location == null){
					//获取上次的地址
					location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				//注册一个位置变化的监听
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30*60*1000, 100, new NetworkLocationListener());
			} catch (Exception e) {
				OpenFeintInternal.log("Location",e.getMessage());
			}
		}
	}
	
	public Location getLocation(){
		return location;
	}
	
	/**
     * Whether or not location providers are currently enabled
     *
     * @param context
     * @return true if one or more location providers are enabled
     */
	private static boolean areProvidersEnabled(Context context)
	{
        String providersAllowed = Settings.Secure.getString(context.getContentResolver(),
			Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		return providersAllowed != null && providersAllowed.length() > 0;
    }
	
	public static void showGPSSettings(Activity activity, int resultCode)
	{
		Intent intent = new Intent();
		try {
			// 尝试启动指定的intent
			intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
			// resultCode is passed as the request code that the activity's onActivityResult will
			// receive.
			activity.startActivityForResult(intent, resultCode);
		} catch (ActivityNotFoundException ex) {
			// The location source settings screen is missing.
			// Fall back to the general settings screen.
			intent.setAction("android.settings.SETTINGS");
			// If the general settings screen cannot start either, the failure is logged and the
			// method returns without throwing.
			try {				
				activity.startActivityForResult(intent, resultCode);
			} catch (Exception e) {
				Log.i("LocationHelper", "showGPSSettings: start intent failed.");
				return;
			}
		}
	}
	
	public static boolean isGPSEnable(Context context)
	{
		boolean isEnable;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			isEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			// Any failure here, such as the service lookup or the provider check throwing, is
			// reported as GPS disabled.
			Log.i("LocationHelper", "isGPSEnable: invoke failed.");
			isEnable = false;
		}
		return isEnable;
	}
	
	/**
	 * 开启监听
	 * */
	public static void startListener(final Context context){
		// Creating the instance runs init, which may already register the GPS listener, so the
		// null check below can skip registration.
		if(instance == null){
			getInstance(context);
		}
		if(instance.gpsLocationListener == null){
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSenable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isGPSenable) {
				try {
					Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// Unlike init, a null last fix here does not clear an existing location.
					if(location != null){
						instance.location = location;
					}
					
					// Created as an inner instance of the singleton so that its callbacks update
					// that object's fields.
					GpsLocationListener listener = instance.new GpsLocationListener();
					//注册一个位置变化的监听
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30*60*1000, 100, listener);
					instance.gpsLocationListener = listener;
					
					OpenFeintInternal.log("Location","GPS Listener 设置成功！");
					
				} catch (Exception e) {
					OpenFeintInternal.log("Location","GPS Listener 设置失败！");
				}
			}
		}
	}
	
	private class GpsLocationListener implements LocationListener{
		public void onLocationChanged(Location _location) {
			//位置信息变化时触发
			if(_location != null){
				location = _location;
			}
		}

		public void onProviderDisabled(String provider) {
			gpsEnable = false;
			//GPS状态为不可用状态时触发
		}

		public void onProviderEnabled(String provider) {
			gpsEnable = true;
			//GPS状态为可见时触发
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			//GPS状态变化时触发
		}
	}
	
	private class NetworkLocationListener implements LocationListener{
		public void onLocationChanged(Location _location) {
			//位置信息变化时触发，GPS可用时不覆盖
			if(!gpsEnable && _location != null){
				location = _location;
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
