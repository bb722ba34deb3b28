/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: the map behind a MapView. It keeps the routes the overlay adds,
 * hands touches to the touch listener and draws a snapshot of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final MapView view;
	final List<List<LatLng>> routes = new ArrayList<List<LatLng>>();
	OnMapTouchListener touchListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * Removes only the routes, since nothing else is kept here.
	 */
	public void clear() {
		routes.clear();
		view.invalidate();
	}

	/** No markers are drawn, so there is nothing to click. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	/** The view always fits its routes. */
	public void setMapStatus(MapStatusUpdate update) {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	/** Used by the route overlay. */
	public void addRoute(List<LatLng> points) {
		routes.add(points);
		view.invalidate();
	}

	/**
	 * Unlike the SDK's snapshot, which captures the rendered map, this draws only this view's
	 * routes on a plain background.
	 */
	public void snapshot(final SnapshotReadyCallback callback) {
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
