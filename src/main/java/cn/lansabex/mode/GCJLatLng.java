/*
 * Serializable pair of doubles holding the gcj latitude and longitude named by the fields; both
 * start at 0.0 and are only stored and returned.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class GCJLatLng implements Serializable{

	private static final long serialVersionUID = -5831597085389544296L;
	
	// 火星座标纵坐标
	private double gcj_lat;
	// 火星座标横坐标
	private double gcj_lon;
	
	public double getGcj_lat() {
		return gcj_lat;
	}
	public void setGcj_lat(double gcj_lat) {
		this.gcj_lat = gcj_lat;
	}
	public double getGcj_lon() {
		return gcj_lon;
	}
	public void setGcj_lon(double gcj_lon) {
		this.gcj_lon = gcj_lon;
	}
	
	
	
}
