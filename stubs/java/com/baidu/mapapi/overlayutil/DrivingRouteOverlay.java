/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: the overlay that puts a driving line on the map.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	private DrivingRouteLine line;

	public DrivingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(DrivingRouteLine line) {
		this.line = line;
	}

	/**
	 * Adds only the line's points, without the start and end markers that the SDK's overlay draws.
	 */
	public void addToMap() {
		map.addRoute(line.getPoints());
	}

	/** The map view always fits its routes to its size. */
	public void zoomToSpan() {
	}
}
