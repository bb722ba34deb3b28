/*
 * Shows one incoming order as a full-window card with a driving route from the device's position
 * to the order's coordinates, and lets the user accept it, grab it, close it or open the
 * chargeback screen. onCreate creates a screen-bright wake lock, fills the views from the
 * ORDERINFO extra and registers a receiver for cancel broadcasts. Accept and grab send one request
 * through ProtocolOrderOperation. Its delegate callbacks post to a Handler, which closes the card
 * on success or shows a toast on failure. A cancel broadcast for this card's order locks the card
 * and starts a timer whose finish closes it. The static isShow flag is true from setup until
 * close, chargeback or destroy.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.lansabex.application.SdsApplication;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.mode.SItude;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyTimer;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import cn.lansabex.yrkj.Manifest;
import cn.lansabex.yrkj.R;

import com.baidu.mapapi.map.BaiduMap;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MapDialogActivity extends Activity implements SlidingUpPanelLayout.PanelSlideListener,
		View.OnClickListener, OnGetRoutePlanResultListener,
		ProtocolOrderOperation.ProtocolOrderOperationDelegate, MyTimer.TimerFinish {
	private SlidingUpPanelLayout mLayout;
	private MapView mMapView;
	private MyProgressDialog progressDialog;
	/**
	 * Filled by getOrderOperationFailed just before message 0 is sent, and read by the handler for
	 * its toast.
	 */
	private String errorMessage;
	// 导航
	private RoutePlanSearch mSearch;
	private BaiduMap map;
	private PowerManager.WakeLock wakeLock;
	private OrderInfo orderInfo;
	/**
	 * Static, so it is shared by every instance and is readable without one. Each of findView, the
	 * close and chargeback buttons and onDestroy writes it.
	 */
	public static boolean isShow = false;
	private View imgTag;
	private View tvTag;
	private View topTitle;
	private MessageReceiver mMessageReceiver;
	/**
	 * Only broadcasts with this action reach MessageReceiver. KEY_MESSAGE holds JSON with orderNo
	 * and an optional sendType, and KEY_ALERT is text shown for sendType 1003.
	 */
	public static final String MESSAGE_CANCEL = "cn.lansabex.yjkj.MESSAGE_CANCEL";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_ALERT = "alert";
	private Button btOK;
	private View typeLayout;
	/**
	 * Top padding from the TOPPAD extra, applied to the root layout and passed on unchanged to the
	 * chargeback screen.
	 */
	private int toppad;
	private MyTimer timer;
	private TextView tvType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);

		// The lock is only created here. onResume acquires it and onPause releases it, so the
		// screen stays bright only while the card is in front.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 开启屏幕常亮
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "WakeLock");
		findView();
		registerMessageReceiver();

	}

	// 初始化控件
	private void findView() {
		isShow = true;
		Intent intent = getIntent();
		toppad = intent.getIntExtra("TOPPAD", 0);
		orderInfo = intent.getParcelableExtra("ORDERINFO");
		progressDialog = MyProgressDialog.createDialog(this);
		View layout = findViewById(R.id.layout);
		layout.setPadding(0, toppad, 0, 0);
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		ViewGroup.LayoutParams lp = mLayout.getLayoutParams();
		// Integer math multiplies first, so a 1920-pixel screen gives 1920 * 3 / 5 = 1152 for the
		// panel.
		lp.height = SdsApplication.getScreenHeight() * 3 / 5;
		mLayout.setLayoutParams(lp);
		// 设置默认展开
		mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		View imgGrab = findViewById(R.id.img_grab);
		map = mMapView.getMap();
		View btClose = findViewById(R.id.bt_close);
		imgTag = findViewById(R.id.img_tag);
		tvTag = findViewById(R.id.tv_tag);
		topTitle = findViewById(R.id.top_layout_title);
		typeLayout = findViewById(R.id.type_back_layout);
		View btOrderOK = findViewById(R.id.bt_order_ok);
		View btOrderBack = findViewById(R.id.bt_order_back);

		tvType = (TextView) findViewById(R.id.tv_order_type);
		TextView tvTime = (TextView) findViewById(R.id.tv_date);
		TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
		TextView tvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		TextView tvCar = (TextView) findViewById(R.id.tv_car);
		TextView tvCarNo = (TextView) findViewById(R.id.tv_car_no);
		TextView tvAddress = (TextView) findViewById(R.id.tv_address);
		TextView tvRemark = (TextView) findViewById(R.id.tv_remark);
		btOK = (Button) findViewById(R.id.bt_ok);

		ImageTools.setImageView(getApplicationContext(), 102, 102, imgGrab,
				R.drawable.ico_grab);
		ImageTools.setImageView(getApplicationContext(), 69, 68, btClose,
				R.drawable.ico_dialog_map_close);
		ImageTools
				.setTvDrawable(getApplicationContext(), 103, 56, tvTag,
						R.drawable.ico_dialog_top_bottom,
						2);
		// The collapsed panel height equals the scaled height of the tag image, so the image's
		// visible height sets how far the panel folds.
		int height = ImageTools.setImageHeight(getApplicationContext(), 104,
				68, imgTag, R.drawable.ico_dialog_top_bt);
		mLayout.setPanelHeight(height);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Route results arrive in onGetDrivingRouteResult. Only driving searches are started, so
		// the transit and walking callbacks stay empty.
		mSearch.setOnGetRoutePlanResultListener(this);

		// 4000 ms total with 1000 ms ticks, tied to btOK. It is started only by a matching cancel
		// broadcast, and when it finishes myTimerFinish closes the card.
		timer = new MyTimer(4000, 1000, btOK);

		// Without an order extra the route search and all text filling are skipped. The buttons
		// are still wired below, but grab and accept send nothing.
		if (orderInfo != null) {
			// 进行路线搜索
			SearchRoute();
			tvTime.setText(Tools.getOrderTime(orderInfo.getCreateTime()));
			if (Tools.isEmpty(orderInfo.getCustomerName())) {
				tvUserName.setText("客       户 : -");
			} else {
				tvUserName.setText("客       户 : " + orderInfo.getCustomerName());
			}

			tvUserPhone.setText("联系电话 : " + orderInfo.getTelNo());
			tvCar.setText("车辆信息 : " + orderInfo.getCarDesc());
			tvCarNo.setText("车  牌  号 : " + orderInfo.getCarNumber());
			tvAddress.setText("地        址 : " + orderInfo.getAddress());

			if (!Tools.isEmpty(orderInfo.getOrderRemark())) {
				tvRemark.setText("备        注 : " + orderInfo.getOrderRemark());
			} else {
				tvRemark.setText("备        注 : -");
			}

			// Codes 01 to 06 each map to a fixed label. Any other code, or null, leaves the
			// layout's default text.
			if ("01".equals(orderInfo.getOrderType())) {
				tvType.setText("年检代办");
			} else if ("02".equals(orderInfo.getOrderType())) {
				tvType.setText("违章处理");
			} else if ("03".equals(orderInfo.getOrderType())) {
				tvType.setText("路桥费代缴");
			} else if ("04".equals(orderInfo.getOrderType())) {
				tvType.setText("保险咨询");
			} else if ("05".equals(orderInfo.getOrderType())) {
				tvType.setText("事故救援");
			} else if ("06".equals(orderInfo.getOrderType())) {
				tvType.setText("故障救援");
			}

			// Push type "0" shows the accept and chargeback pair. Any other value, including null,
			// shows the grab image, the OK button and the close button instead.
			if ("0".equals(orderInfo.getOrderPushType())) {
				typeLayout.setVisibility(View.VISIBLE);
				btOK.setVisibility(View.GONE);
				btClose.setVisibility(View.GONE);
			} else {
				typeLayout.setVisibility(View.GONE);
				btOK.setVisibility(View.VISIBLE);
				btClose.setVisibility(View.VISIBLE);
				imgGrab.setVisibility(View.VISIBLE);
			}

			// Type T002 hides the car and address lines and locks the panel in its expanded state
			// with no slide handle.
			if ("T002".equals(orderInfo.getOrderMainType())) {
				tvCar.setVisibility(View.GONE);
				tvCarNo.setVisibility(View.GONE);
				tvAddress.setVisibility(View.GONE);
				mLayout.setTouchEnabled(false);
				tvTag.setVisibility(View.GONE);
				imgTag.setVisibility(View.GONE);
			} else {
				tvCar.setVisibility(View.VISIBLE);
				tvCarNo.setVisibility(View.VISIBLE);
				tvAddress.setVisibility(View.VISIBLE);
			}

		}

		timer.setOnFinishListener(this);
		mLayout.setPanelSlideListener(this);
		btClose.setOnClickListener(this);
		btOK.setOnClickListener(this);
		btOrderOK.setOnClickListener(this);
		btOrderBack.setOnClickListener(this);

	}

	/**
	 * Sends messageid 200014 with the order number and user id. The progress dialog stays up until
	 * a delegate callback reaches the handler. If filling the JSON throws, the error is only
	 * printed and the request still goes out with whatever fields were put.
	 */
	private void getNetWorkOrder() {
		if (orderInfo == null) {
			return;
		}
		progressDialog.show();
		ProtocolOrderOperation protocol = new ProtocolOrderOperation()
				.setDelegate(this);
		protocol.setMAC("");
		protocol.setMarked(Tools.getInstance().getUserId());
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "200014");
			json.put("order_no", orderInfo.getOrderNo());
			json.put("identity_id", Tools.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		protocol.setJsonToStr(json.toString());
		HttpsNetWork net = new HttpsNetWork();
		net.send(protocol, 1);
	}

	// 搜索路径
	private void SearchRoute() {
		// The map is cleared before the check, so an order without coordinates leaves a blank map.
		// The parsed values must be numeric text, because parseDouble is not guarded here.
		map.clear();
		if (Tools.isEmpty(orderInfo.getWdAddr())
				|| Tools.isEmpty(orderInfo.getJdAddr())) {
			return;
		}
		// WdAddr is used as latitude and JdAddr as longitude.
		LatLng enLatLng = new LatLng(Double.parseDouble(orderInfo.getWdAddr()),
				Double.parseDouble(orderInfo.getJdAddr()));
		// The start point is whatever position the SItude singleton holds at this moment.
		LatLng stLatLng = new LatLng(SItude.getInstance().getLatitude(), SItude
				.getInstance().getLongitude());
		PlanNode stNode = PlanNode.withLocation(stLatLng);
		PlanNode enNode = PlanNode.withLocation(enLatLng);
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(
				enNode));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Pairs with the acquire in onResume.
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The timer is cancelled so it cannot call finish after destroy, and the receiver
		// registered in onCreate is removed here.
		mSearch.destroy();
		isShow = false;
		timer.cancel();
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}

	@Override
	public void onPanelCollapsed(View panel) {
		// While collapsed, the image handle shows. While expanded, the text tag shows.
		tvTag.setVisibility(View.GONE);
		imgTag.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPanelExpanded(View panel) {
		tvTag.setVisibility(View.VISIBLE);
		imgTag.setVisibility(View.GONE);
	}

	@Override
	public void onPanelAnchored(View panel) {

	}

	@Override
	public void onPanelHidden(View panel) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// bt_ok and bt_order_ok both send the same request. The layout decides which one is
		// visible.
		case R.id.bt_ok:
			getNetWorkOrder();
			break;
		case R.id.bt_close:
			isShow = false;
			finish();
			break;
		case R.id.bt_order_ok:
			getNetWorkOrder();
			break;
		case R.id.bt_order_back:
			// Hands the same order and padding on to the chargeback screen, then closes this card.
			Intent intent = new Intent(this, ChargebackDialogActivity.class);
			intent.putExtra("ORDERINFO", orderInfo);
			intent.putExtra("TOPPAD", toppad);
			startActivity(intent);
			isShow = false;
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Failures only show a toast. On success, only the first route line is drawn, but the
		// distance and duration of every line are logged.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			MyToast.ShowMyToast(getApplicationContext(), "抱歉，未找到结果");
		}
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(map);
			map.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

			for (DrivingRouteLine d : result.getRouteLines()) {
				int distance = d.getDistance();// 总路程
				int duration = d.getDuration();// 总时间
				Log.e("duration:" + duration, "distance:" + distance);
			}
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	/**
	 * Message 0 means failure and shows errorMessage. Message 1 means success: it flags the order
	 * lists for refresh and closes the card. Both cancel the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				break;
			case 1:
				progressDialog.cancel();
				Tools.getInstance().setRefreshOrder(true);
				finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void getOrderOperationSuccess() {
		// Views are not touched here. The work is posted to the handler, which runs on the thread
		// that built the activity.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getOrderOperationFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh flag is set for any cancel broadcast, even one for another order.
			if (MESSAGE_CANCEL.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String alert = intent.getStringExtra(KEY_ALERT);
				Tools.getInstance().setRefreshOrder(true);
				JSONObject _jsonRoot;
				try {
					_jsonRoot = new JSONObject(message);

					// Only a message naming this card's own order number changes the card. Without
					// an order extra, nothing changes.
					if (_jsonRoot.has("orderNo") && orderInfo != null
							&& orderInfo.getOrderNo().equals(
									_jsonRoot.getString("orderNo"))) {
						JPushInterface
								.clearAllNotifications(getApplicationContext());
						mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
						mLayout.setTouchEnabled(false);
						tvTag.setVisibility(View.GONE);
						imgTag.setVisibility(View.GONE);
						topTitle.setBackground(getResources().getDrawable(
								R.drawable.bg_map_dialog_top_cancel));
						if (_jsonRoot.has("sendType")) {
							// For sendType 1002 a fixed label is shown, and for 1003 the alert
							// text is shown, where a null alert becomes "null". Any other sendType
							// keeps the current label.
							if ("1002".equals(_jsonRoot.getString("sendType"))) {
								tvType.setText("订单被抢");
							} else if ("1003".equals(_jsonRoot
									.getString("sendType"))) {
								tvType.setText(alert + "");
							}
						}
						typeLayout.setVisibility(View.GONE);
						btOK.setVisibility(View.VISIBLE);
						// OK is shown but disabled, so the user cannot act on the cancelled order
						// while the 4-second timer runs.
						btOK.setEnabled(false);
						timer.start();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 注册极光消息接受广播
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority, and senders must hold the JPUSH_MESSAGE permission for the receiver to
		// get their broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_CANCEL);
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	public void myTimerFinish() {
		// Runs when the timer started by a matching cancel broadcast ends, closing the card.
		finish();
	}
}
