/*
 * Keeps the last known longitude and latitude as text for nearby-user searches, and turns
 * coordinates into an address. Callers refresh the values with WifiLocation or GSMorCDMALocation,
 * then read getLon and getLat. Each refresh overwrites both values, and no fix resets them to "".
 */
package com.welsatix.yxdr.control;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.welsatix.yxdr.Log;

import java.util.List;

/**
 * 附近的人搜索用的位置. 经纬度是文字, 还不知道位置时是"".
 */
public class LocationControl {

	private static LocationControl instance;

	private final Context context;
	private String lon = "";
	private String lat = "";

	public static synchronized LocationControl getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to the activity
			// that first asked for it.
			instance = new LocationControl(context.getApplicationContext());
		}
		return instance;
	}

	private LocationControl(Context context) {
		this.context = context;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	/**
	 * 用网络(Wi-Fi)定位得到的最近位置
	 */
	public void WifiLocation(Context context) {
		setLocation(context, LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 用基站或其它可用的定位方式得到的最近位置
	 */
	public void GSMorCDMALocation(Context context) {
		setLocation(context, LocationManager.PASSIVE_PROVIDER);
		// An empty longitude after the passive provider means no fix, so the GPS provider's last
		// known fix is tried next.
		if ("".equals(lon)) {
			setLocation(context, LocationManager.GPS_PROVIDER);
		}
	}

	private void setLocation(Context context, String provider) {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			location = lm.getLastKnownLocation(provider);
		} catch (Exception e) {
			// Errors such as a missing location permission are logged and treated as no fix.
			Log.e("LocationControl", provider + ": " + e);
		}
		if (location != null) {
			lon = String.valueOf(location.getLongitude());
			lat = String.valueOf(location.getLatitude());
		} else {
			lon = "";
			lat = "";
		}
	}

	/**
	 * 经纬度所在的地址, 查不到时返回""
	 */
	public String getLocalByItude(String lat, String lon) {
		try {
			// Empty or non-numeric text, as stored when there is no fix, throws here and gives "".
			List<Address> addresses = new Geocoder(context).getFromLocation(Double.parseDouble(lat),
					Double.parseDouble(lon), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			Log.e("LocationControl", "getLocalByItude: " + e);
		}
		return "";
	}
}
