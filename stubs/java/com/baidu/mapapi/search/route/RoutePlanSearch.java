/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: a driving search that computes a straight line between the two
 * nodes, its great-circle length and the time at 36 km/h, and calls the listener back on the
 * main thread. A node outside the valid coordinate range finds nothing.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;

public class RoutePlanSearch {

	private static final double EARTH_RADIUS = 6371000;
	private static final double SPEED = 10;

	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		LatLng from = option.from.location;
		LatLng to = option.to.location;
		if (valid(from) && valid(to)) {
			double dLat = Math.toRadians(to.latitude - from.latitude);
			double dLng = Math.toRadians(to.longitude - from.longitude);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
					* Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			int distance = (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
			result.lines.add(new DrivingRouteLine(Arrays.asList(from, to), distance, (int) Math.round(distance / SPEED)));
			result.error = SearchResult.ERRORNO.NO_ERROR;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		// Always true, even when a node is out of range, while the SDK reports whether the request
		// was sent.
		return true;
	}

	private static boolean valid(LatLng p) {
		return Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180;
	}

	public void destroy() {
		// Only stops callbacks, including any already posted; the SDK's destroy releases the
		// search.
		destroyed = true;
	}
}
