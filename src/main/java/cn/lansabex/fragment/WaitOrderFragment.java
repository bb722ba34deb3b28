/*
 * Shows a pending order's driving route on a map and lets the user start the order or open an
 * installed map app for navigation. Setup reads the order from the arguments, plans a driving
 * route from the current SItude position to the order's coordinates, and draws the first route
 * line. Pressing start turns the map into a still snapshot (unless the map is already hidden) and
 * then sends an order request. The protocol callbacks post to a Handler, which closes the progress
 * dialog and either shows the error or swaps in BeginOrderFragment through the hosting
 * OrderDetailActivity.
 */
package cn.lansabex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.mode.GCJLatLng;
import cn.lansabex.mode.MapAPP;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.mode.SItude;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MapAppDialog;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.ScrollViewExtend;
import cn.lansabex.yrkj.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives clicks, map snapshots, route results, app-picker choices and
 * order-operation results through these five interfaces.
 */
public class WaitOrderFragment extends Fragment implements View.OnClickListener,
		BaiduMap.SnapshotReadyCallback, OnGetRoutePlanResultListener,
		MapAppDialog.listMapOnClick, ProtocolOrderOperation.ProtocolOrderOperationDelegate {

	private MapView mMapView;
	private BaiduMap baiduMap;
	private OrderInfo orderInfo;
	private RoutePlanSearch mSearch;
	private MyProgressDialog progressDialog;/** 加载对话框 */
	private String errorMessage;
	private ImageView imageView;// 截图View
	private FrameLayout layoutWeb;
	private MapAppDialog appDialog;// 地图软件信息弹框
	/**
	 * Stays true until the first navigation click scans installed map apps; after that the cached
	 * mapApp list is reused and rescanned only if it is null.
	 */
	private boolean isScanAppMap = true;// 第一次扫描的地图软件
	private ArrayList<MapAPP> mapApp;// 地图软件
	// 订单操作返回
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				MyToast.ShowMyToast(getActivity(), errorMessage);
				break;
			case 1:
				progressDialog.cancel();
				StartService();
				Tools.getInstance().setRefreshOrder(true);// 刷新订单
				Tools.getInstance().setOrderResume(true);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Puts the order into the arguments under "ORDERINFO", the key findView reads it back with, so
	 * it is restored along with the fragment's arguments.
	 */
	public static Fragment newInstance(OrderInfo order) {
		WaitOrderFragment fragment = new WaitOrderFragment();
		Bundle args = new Bundle();
		args.putParcelable("ORDERINFO", order);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the layout's root keeps no layout params from the container.
		View v = inflater.inflate(R.layout.fragment_wait_order_layout, null);
		findView(v);
		return v;
	}

	/**
	 * Does all one-time setup: dialogs, the order, button images, the map, the route search and
	 * the click listeners.
	 */
	private void findView(View v) {
		progressDialog = MyProgressDialog.createDialog(getActivity());
		orderInfo = getArguments().getParcelable("ORDERINFO");
		appDialog = new MapAppDialog(getActivity());
		appDialog.setOnItemClick(this);
		Window window = appDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		View btMap = v.findViewById(R.id.bt_map);
		View btCenter = v.findViewById(R.id.bt_center);
		View btStart = v.findViewById(R.id.bt_start);
		ImageTools.setImageView(getActivity().getApplicationContext(), 97, 97,
				btMap, R.drawable.ico_order_detail_map);
		ImageTools.setTvDrawable(getActivity().getApplicationContext(), 136,
				83, btCenter, R.drawable.ico_main_center,
				2);
		// This scroll view belongs to the activity, not to this fragment's view; a touch-down on
		// the map sets isTouch(true) on it so it knows the gesture began on the map.
		final ScrollViewExtend mapScroll = (ScrollViewExtend) getActivity()
				.findViewById(R.id.scrollview);
		layoutWeb = (FrameLayout) v.findViewById(R.id.layout_web);
		mMapView = (MapView) v.findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		baiduMap = mMapView.getMap();
		// 缩放级别
		MapStatus mapStatus = new MapStatus.Builder().zoom(16).build();
		MapStatusUpdate mapUpdate = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		baiduMap.setMapStatus(mapUpdate);
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mapScroll.isTouch(true);
					break;
				default:
					break;
				}
			}
		});
		// The search and its listener are set up before SearchRoute runs, because the result only
		// comes back through onGetDrivingRouteResult.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		if (orderInfo != null) {
			SearchRoute();
			// T002 类型订单隐藏地图
			if ("T002".equals(orderInfo.getOrderMainType())) {
				v.findViewById(R.id.tv_map_title).setVisibility(View.INVISIBLE);
				layoutWeb.setVisibility(View.INVISIBLE);
				btMap.setVisibility(View.INVISIBLE);
			}
		}
		btCenter.setOnClickListener(this);
		btStart.setOnClickListener(this);
		btMap.setOnClickListener(this);
	}

	/**
	 * Searches only when both coordinate strings are non-empty; WdAddr is the latitude and JdAddr
	 * the longitude, so "24.48" and "118.09" give LatLng(24.48, 118.09). Clearing first keeps a
	 * new route from stacking on old overlays.
	 */
	private void SearchRoute() {
		if (!TextUtils.isEmpty(orderInfo.getWdAddr())
				&& !TextUtils.isEmpty(orderInfo.getJdAddr())) {
			baiduMap.clear();
			/**
			 * 定位目的地
			 */
			LatLng dizhi = new LatLng(
					Double.parseDouble(orderInfo.getWdAddr()),
					Double.parseDouble(orderInfo.getJdAddr()));
			LatLng myAddr = new LatLng(SItude.getInstance().getLatitude(), SItude
					.getInstance().getLongitude());
			PlanNode stNode = PlanNode.withLocation(myAddr);
			PlanNode enNode = PlanNode.withLocation(dizhi);
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(
					enNode));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Releases the map view and the route search together.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mSearch.destroy();
	}

	/**
	 * Builds the JSON request with messageid "200016", the order number and the user id; a
	 * JSONException is only printed, so the request is still sent with the fields put so far.
	 */
	private void getNetWork() {
		ProtocolOrderOperation protocol = new ProtocolOrderOperation();
		protocol.setDelegate(this);
		protocol.setMAC("");
		protocol.setMarked(Tools.getInstance().getUserId());
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "200016");
			json.put("order_no", orderInfo.getOrderNo());
			json.put("identity_id", Tools.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocol.setJsonToStr(json.toString());
		new HttpsNetWork().send(protocol, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start:
			// Without an order there is nothing to start.
			if (orderInfo == null) {
				break;
			}
			// The dialog is closed only by the Handler, once the operation succeeds or fails.
			progressDialog.show();
			// A hidden map has nothing to capture, so the request goes out at once; otherwise the
			// snapshot comes first and onSnapshotReady sends the request.
			if (mMapView.getVisibility() == View.INVISIBLE) {// 当前地图不展示
				if (orderInfo != null) {
					getNetWork();
				}
			} else {
				baiduMap.snapshot(this);
			}
			break;
		case R.id.bt_center:
			Tools.toTel("95518", getActivity().getApplicationContext());
			break;
		case R.id.bt_map:
			if (orderInfo != null) {
				// Navigation needs both coordinates; GDMap and BDMap parse or embed them directly.
				if (TextUtils.isEmpty(orderInfo.getJdAddr())
						|| TextUtils.isEmpty(orderInfo.getWdAddr())) {
					MyToast.ShowMyToast(getActivity(), "地目的不明确，导航失败！");
					return;
				}
				if (isScanAppMap) {
					mapApp = Tools.scanMapApp(getActivity());
					isScanAppMap = false;
				} else {
					if (mapApp == null) {
						mapApp = Tools.scanMapApp(getActivity());
					}
				}
				// With more than one app the user picks from the dialog; with exactly one, only
				// the two known package names start navigation, and any other package starts
				// nothing; with none a toast asks the user to install one.
				if (mapApp.size() > 1) {
					appDialog.show();
					appDialog.setList(mapApp);
				} else if (mapApp.size() == 1) {
					if (mapApp.get(0).getMap_packageName()
							.equals("com.baidu.BaiduMap")) {
						BDMap();
					} else if (mapApp.get(0).getMap_packageName()
							.equals("com.autonavi.minimap")) {
						GDMap();
					}
				} else {
					MyToast.ShowMyToast(getActivity(),
							"未检测到，支持的第三方导航地图软件，启动导航失败！，请先下载地图软件！");
				}
			}
		default:
			break;
		}
	}

	@Override
	public void onSnapshotReady(Bitmap snapshot) {
		// 用于显示当前截图的布局
		if (imageView != null) {
			layoutWeb.removeView(imageView);
			imageView = null;
		}
		imageView = new ImageView(getActivity());
		if (snapshot != null) {
			Bitmap bitmap = Bitmap.createBitmap(snapshot);
			imageView.setImageBitmap(bitmap);
		}
		layoutWeb.addView(imageView);
		mMapView.onPause();
		mMapView.setVisibility(View.INVISIBLE);
		if (orderInfo != null) {
			getNetWork();
		}
	}

	/**
	 * A reply can arrive after the fragment is detached, when getActivity() returns null, so the
	 * swap is skipped then.
	 */
	private void StartService() {
		// The reply may come after the screen was left.
		if (getActivity() != null) {
			((OrderDetailActivity) getActivity()).applyRotation(false,
					BeginOrderFragment.newInstance(orderInfo), 0, 90);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			MyToast.ShowMyToast(getActivity(), "抱歉，未找到结果");
		}
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
			baiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Only driving searches are issued here, so this callback is left empty.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	/**
	 * position indexes mapApp, the same list given to the dialog, and the dialog is closed
	 * whatever the package.
	 */
	@Override
	public void getOnItemClick(int position) {
		if (mapApp.get(position).getMap_packageName()
				.equals("com.baidu.BaiduMap")) {
			BDMap();
		} else if (mapApp.get(position).getMap_packageName()
				.equals("com.autonavi.minimap")) {
			GDMap();
		}
		appDialog.cancel();
	}

	/**
	 * Both endpoints are converted with Tools.BDtoGCJ before they go into the route URI, while
	 * BDMap passes raw coordinates; setPackage keeps the intent on that one app.
	 */
	private void GDMap() {
		GCJLatLng saltGCJ = Tools.BDtoGCJ(SItude.getInstance().getLatitude(),
				SItude.getInstance().getLongitude());
		GCJLatLng dlatGCJ = Tools.BDtoGCJ(
				Double.parseDouble(orderInfo.getWdAddr()),
				Double.parseDouble(orderInfo.getJdAddr()));
		Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri
				.parse("androidamap://route?sourceApplication=调度系统&slat="
						+ saltGCJ.getGcj_lat() + "&slon=" + saltGCJ.getGcj_lon()
						+ "&sname=我的位置&dlat=" + dlatGCJ.getGcj_lat()
						+ "&dlon=" + dlatGCJ.getGcj_lon()
						+ "&dname=目的地&dev=0&m=0&t=0&showType=1"));
		intent.setPackage("com.autonavi.minimap");
		startActivity(intent);
	}

	/**
	 * Intent.getIntent parses the intent: URI string, which names the scheme and package itself; a
	 * URISyntaxException is shown to the user as a failure toast.
	 */
	private void BDMap() {
		try {
			Intent intent = Intent
					.getIntent("intent://map/direction?"
				+ "origin=latlng:"
						+ SItude.getInstance().getLatitude()
						+ ","
						+ SItude.getInstance().getLongitude()
						+ "|name:我的位置&destination=latlng:"
						+ orderInfo.getWdAddr()
						+ ","
						+ orderInfo.getJdAddr()
						+ "|name:目的地&mode=driving&destination_region=厦门&src=调度系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			MyToast.ShowMyToast(getActivity(), "启动导航失败！");
		}
	}

	@Override
	public void getOrderOperationSuccess() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getOrderOperationFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}
}
