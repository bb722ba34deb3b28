/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: a driving line with its length in metres and time in seconds.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingRouteLine {

	private final List<LatLng> points;
	private final int distance;
	private final int duration;

	DrivingRouteLine(List<LatLng> points, int distance, int duration) {
		this.points = points;
		this.distance = distance;
		this.duration = duration;
	}

	/** Used by the route overlay. */
	public List<LatLng> getPoints() {
		return points;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
