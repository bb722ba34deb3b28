/*
 * While running, listens to GPS and network location updates, keeps the latest fix in the SItude
 * singleton, and reports each fix to the server as a 300003 JSON packet through HttpsNetWork. The
 * reported user id starts as the saved login and is replaced by a MESSAGE_SERVICE broadcast or a
 * start intent carrying "userid". Providers are chosen once in onCreate, so a provider enabled
 * later is not used until the service is created again.
 */
package cn.lansabex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import cn.lansabex.mode.SItude;
import cn.lansabex.protocols.ProtocolLocation;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上班期间定位：位置存入 SItude 供地图使用，并上报服务器（300003）
 */
public class LocationService extends Service implements LocationListener {

	public static final String MESSAGE_SERVICE = "cn.lansabex.yjkj.MESSAGE_SERVICE";
	/**
	 * Limits each provider to at most one update per 30 seconds and only after 10 metres of
	 * movement. Both providers can be active, so fixes may arrive from each.
	 */
	private static final long MIN_TIME = 30 * 1000;
	private static final float MIN_DISTANCE = 10;

	private String userId;
	private LocationManager locationManager;

	/**
	 * Lets a running service pick up a changed login without a restart. A broadcast without
	 * "userid" sets userId to null.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			userId = intent.getStringExtra("userid");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		userId = Tools.getInstance().getUserId();
		registerReceiver(receiver, new IntentFilter(MESSAGE_SERVICE));
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With no Looper given, callbacks arrive on the thread that runs onCreate, which is the
		// main thread.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("userid")) {
			userId = intent.getStringExtra("userid");
		}
		// START_STICKY makes the system restart the service after it is killed, passing a null
		// intent, which is why intent is checked above. In that case userId comes from the saved
		// login read in onCreate.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns a Binder with no methods, so clients that bind get no API.
		return new Binder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both registrations are undone here. Otherwise the service would keep receiving location
		// updates and broadcasts after it is destroyed.
		locationManager.removeUpdates(this);
		unregisterReceiver(receiver);
	}

	@Override
	public void onLocationChanged(Location location) {
		// SItude is updated before the report is sent, so the map gets the fix even if the upload
		// fails.
		SItude.getInstance().setLatitude(location.getLatitude());
		SItude.getInstance().setLongitude(location.getLongitude());
		ProtocolLocation protocol = new ProtocolLocation();
		protocol.setMarked(userId);
		protocol.setMAC("");
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "300003");
			json.put("identity_id", userId);
			json.put("latitude", location.getLatitude());
			json.put("longitude", location.getLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocol.setJsonToStr(json.toString());
		// Type 1 sends a JSON packet. The request is queued on HttpsNetWork's worker thread, so
		// this callback does not block.
		HttpsNetWork.getInstance().send(protocol, 1);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
