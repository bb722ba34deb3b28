/*
 * Keeps the last latitude, longitude and address in the SharedPreferences returned by Tools
 * instead of in memory, so the values persist. getInstance builds the single object and fetches
 * that preferences handle. Each setter writes a string and commits, and each getter reads the
 * string back.
 */
package cn.lansabex.mode;

import android.content.SharedPreferences;

import cn.lansabex.tools.Tools;

import java.io.Serializable;

/**
 * 经纬度
 */
public class SItude implements Serializable {

	private static final long serialVersionUID = 5386266919891759438L;

	private static SItude station = null;

	private static SharedPreferences preferences;
	// 纬度
	private double latitude = 0.0;
	// 经度
	private double longitude = 0.0;
	
	// 地址
	private String address;

	/**
	 * Instance methods use the static preferences assigned here, so getInstance must run before
	 * any getter or setter.
	 */
	public static SItude getInstance() {
		if (station == null) {
			station = new SItude();
			
			preferences = Tools.getInstance().getPreferences();		
			
		}
		return station;
	}
	
	public void setLatitude(double latitude) {
		SharedPreferences.Editor preEditor = preferences.edit();
		preEditor.putString("latitude", String.valueOf(latitude));
		preEditor.commit();
	}

	public void setLongitude(double longitude) {
		SharedPreferences.Editor preEditor = preferences.edit();
		preEditor.putString("longitude", String.valueOf(longitude));
		preEditor.commit();
	}
	
	public String getAddress() {
		address = preferences.getString("address", "");
		return address;
	}

	public void setAddress(String address) {
		SharedPreferences.Editor preEditor = preferences.edit();
		preEditor.putString("address", address);
		preEditor.commit();
	}

	
	public double getLatitude() {
		// Numbers are stored as text. setLatitude(24.5) saves "24.5", which is parsed back to
		// 24.5; with nothing saved, the fixed default string is parsed instead.
		latitude = Double.parseDouble(preferences.getString("latitude", "24.48582"));	
		return latitude;
	}

	public double getLongitude() {		
		longitude = Double.parseDouble(preferences.getString("longitude", "118.182819"));
		return longitude;
	}
}
