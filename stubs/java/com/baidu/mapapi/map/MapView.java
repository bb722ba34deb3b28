/*
 * Stand-in for the Baidu Map SDK, which needs the vendor's native libraries, key and servers.
 * Only the members this app calls: a plain View that draws the map's routes fitted to its size,
 * the start green and the end red.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Does nothing here; the SDK shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	/**
	 * The lifecycle calls are empty, while the SDK's resume, pause and release its map rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Touches reach only the listener; unlike the SDK's map, this one never pans or zooms.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xe8, 0xf0, 0xe0));
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (List<LatLng> route : map.routes) {
			for (LatLng p : route) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
		}
		float margin = 0.1f * Math.min(getWidth(), getHeight());
		double spanLat = Math.max(maxLat - minLat, 1e-6), spanLng = Math.max(maxLng - minLng, 1e-6);
		for (List<LatLng> route : map.routes) {
			Path path = new Path();
			for (int i = 0; i < route.size(); i++) {
				float x = (float) (margin + (route.get(i).longitude - minLng) / spanLng * (getWidth() - 2 * margin));
				float y = (float) (getHeight() - margin - (route.get(i).latitude - minLat) / spanLat * (getHeight() - 2 * margin));
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(i == 0 ? Color.rgb(0x43, 0xa0, 0x47) : Color.rgb(0xe5, 0x39, 0x35));
				canvas.drawCircle(x, y, margin / 4, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(margin / 8);
			paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
			canvas.drawPath(path, paint);
		}
	}
}
