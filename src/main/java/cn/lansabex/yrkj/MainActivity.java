/*
 * Runs the dispatcher home screen. On creation it loads the stored user from the local database,
 * draws the side menu and the two order pages, requests the orders and registers a push receiver.
 * Each network protocol object reports back through a delegate method, which stores its result in
 * a field such as list, recOrder, carInfos or errorMessage and posts a numbered message. The
 * handler then applies that result to the views. The work toggle starts or stops LocationService
 * to match the on-duty flag. Push messages, live or saved offline, become an OrderInfo that is
 * shown in MapDialogActivity.
 */
package cn.lansabex.yrkj;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.lansabex.activity.ChargebackDialogActivity;
import cn.lansabex.activity.MapDialogActivity;
import cn.lansabex.activity.MessageActivity;
import cn.lansabex.activity.MyOrderActivity;
import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.activity.PersonalActivity;
import cn.lansabex.activity.StatisticsActivity;
import cn.lansabex.adapter.MainOrderAdapter;
import cn.lansabex.application.SdsApplication;
import cn.lansabex.fragment.HendleOrderFragment;
import cn.lansabex.fragment.ReceptionOrderFragment;
import cn.lansabex.imagcache.ImageLoader;
import cn.lansabex.mode.CarInfo;
import cn.lansabex.mode.OfflineNotice;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.mode.OrderNum;
import cn.lansabex.mode.UserInfo;
import cn.lansabex.protocols.ProtocolAllOrder;
import cn.lansabex.protocols.ProtocolCarList;
import cn.lansabex.protocols.ProtocolOrderNum;
import cn.lansabex.protocols.ProtocolUpCarInfo;
import cn.lansabex.protocols.ProtocolWork;
import cn.lansabex.push.ExampleUtil;
import cn.lansabex.service.LocationService;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.CarInfoDialog;
import cn.lansabex.view.ModifyCarInfoDialog;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.MyViewPage;
import cn.lansabex.view.PullToRefreshLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
		ProtocolWork.ProtocolWorkDelegate, MainOrderAdapter.callPhone, ProtocolOrderNum.ProtocolOrderNumDelegate,
		ProtocolAllOrder.ProtocolAllOrderDelegate, ViewPager.OnPageChangeListener, PullToRefreshLayout.OnRefreshListener,CarInfoDialog.DialogListener,
		ProtocolCarList.ProtocolCarListDelegate,ModifyCarInfoDialog.ModifyDialogListener,ProtocolUpCarInfo.ProtocolUpCarInfoDelegate {

	/** member */
	public static final String MESSAGE_RECEIVED_ACTION = "cn.lansabex.yjkj.MESSAGE_RECEIVED_ACTION";
	public static final String NOTIFICATION_MESSAGE_RECEIVED_ACTION = "cn.lansabex.yjkj.NOTIFICATION_MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_NOTId = "notifactionId";
	/**
	 * Intent for LocationService that carries the user id. The same instance is used for start,
	 * stop and bind, so all three target one service.
	 */
	private Intent service;
	private UserInfo userInfo;
	/**
	 * Last on-duty flag, where "1" is on duty and "0" is off duty as handled in message 1. It
	 * starts from the stored user and is replaced by each work reply.
	 */
	private String work_flag;
	private TextView tvUserName;
	private RatingBar ratEval;
	private ImageView imgPhoto;
	/**
	 * True while the side drawer is open. Work toggling and list item clicks are ignored in that
	 * state.
	 */
	private boolean isOPEN = false;
	private DrawerLayout mDrawerLayout;
	private TextView tvWork;
	private PullToRefreshLayout mPullToRefreshLayout;
	private MyProgressDialog progressDialog;
	/**
	 * Acquired in onResume and released in onPause, so the screen stays bright only while this
	 * screen is in front.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Static and public. onResume treats true as meaning it was reached through a notification
	 * tap, then resets it to false.
	 */
	public static boolean isNewIntent = false;
	private static final int MSG_SET_ALIAS = 1001;
	private ImageLoader loader;
	/**
	 * Stops onResume from setting the push alias again once it has been sent. It stays false while
	 * the push connection is down, so a later resume retries.
	 */
	private boolean isAlia = false;// 解决 不断连接AliaS

	private MessageReceiver mMessageReceiver;

	/** Home */
	private TextView tvOrder;
	private TextView tvCloseOrder;
	/**
	 * Accepted orders shown on page 0. recOrder holds the pending orders for page 1, and
	 * getAllOrderSuccess replaces both together.
	 */
	private ArrayList<OrderInfo> list;
	private ArrayList<OrderInfo> recOrder;
	private MyViewPage mPager;
	/**
	 * The order is fixed: index 0 must be a HendleOrderFragment and index 1 a
	 * ReceptionOrderFragment, because the handler and isOnclickItem cast by position.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private boolean isTop = true;
	/**
	 * 保存订单信息
	 */
	private OrderInfo pushOrderInfo;
	private static final int MSG_MAP_DIALOG = 1033;
	private static final int PERSONAL = 1044;
	/**
	 * Drawable padding returned by the first menu icon setup. It is passed to the reception
	 * fragment and to MapDialogActivity as TOPPAD.
	 */
	private int topPad;
	private ArrayList<CarInfo> carInfos;
	private TextView tvDate;
	private CarInfoDialog infoDialog;
	private ModifyCarInfoDialog modifyCarInfoDialog;
	/** 用车信息 */
	private CarInfo upCarInfo;
	/**
	 * Read by message 2 once orders arrive: true fetches the car list next, false only closes the
	 * progress dialog. Push and cancel reloads set it false; a manual pull sets it true.
	 */
	private boolean isLoadCarList = true;

	/** handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shared failure path for the work, order, car list and car update requests. It shows
			// whatever text the failing delegate put into errorMessage.
			case 0:
				progressDialog.cancel();
				mPullToRefreshLayout.refreshFinish();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				break;
			case 1:
				progressDialog.cancel();
				// work_flag holds the value from the server reply, so the UI follows the returned
				// state rather than the label that was tapped.
				if (work_flag != null) {
					if ("0".equals(work_flag)) {
						tvWork.setText("上班");
						MyToast.ShowMyToast(getApplicationContext(), "下班啦~~");
						// unbindService throws when no binding exists, so the error is ignored and
						// the service is still stopped afterwards.
						try {
							unbindService(conn);
						} catch (Exception e) {
						}
						stopService(service);
						// Saves the new off-duty flag with the current id and name, so the next
						// launch starts in the off-duty state.
						Tools.getInstance().setUserInfo(
								Tools.getInstance().getUserId(),
								Tools.getInstance().getUserName(), work_flag);
						ImageTools.setTvDrawable(getApplicationContext(), 144,
								165, tvWork,
								R.drawable.ico_main_to_work, 2);
					} else if ("1".equals(work_flag)) {
						tvWork.setText("下班");
						// Started before binding, so the service keeps running after this activity
						// unbinds in onDestroy.
						startService(service);
						bindService(service, conn, Context.BIND_AUTO_CREATE);
						ImageTools
								.setTvDrawable(
										getApplicationContext(),
										144,
										165,
										tvWork,
										R.drawable.ico_main_off_work,
										2);
						// Tells the message service which user is now on duty.
						Intent msgIntent = new Intent("cn.lansabex.yjkj.MESSAGE_SERVICE");
						msgIntent.putExtra("userid", Tools.getInstance()
								.getUserId());
						sendBroadcast(msgIntent);
					}
				}
				break;
			case 2:
				mPullToRefreshLayout.refreshFinish();
				mPullToRefreshLayout.setCanPullDown(true);
				// Both lists come from the same reply, so a null here means no order data has
				// arrived yet and the pages are left as they were.
				if (list != null && recOrder != null) {
					// Opens the pending tab whenever at least one pending order exists. For
					// example, 0 accepted and 2 pending selects page 1; otherwise the accepted tab
					// opens.
					if (recOrder.size() > 0) {
						mPager.setCurrentItem(1);
					} else {
						mPager.setCurrentItem(0);
					}
					// Called after setCurrentItem so the highlighted title matches the page just
					// chosen.
					TopBTStyle();
					HendleOrderFragment info = (HendleOrderFragment) fragments
							.get(0);
					info.setList(list);
					ReceptionOrderFragment info2 = (ReceptionOrderFragment) fragments
							.get(1);
					info2.setList(recOrder);
				}
				if (isLoadCarList) {
					getCarList();
				} else {
					progressDialog.cancel();
				}
				break;
			// Reply to an order count request: shows the message, then reloads the full order
			// list.
			case 3:
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				getNetWorkOrder();
				break;
			case 4:
				progressDialog.cancel();
				break;
			case 5:
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				// After a successful update, upCarInfo is the car picked in the modify dialog. Its
				// number goes into the title, its fields go into the using-car fields of userInfo,
				// and userInfo is saved to the local database.
				if(upCarInfo != null){
					tvDate.setText(upCarInfo.getCarNumber().toUpperCase());
					userInfo.setUsingCarId(upCarInfo.getCarId());
					userInfo.setUsingCarDesc(upCarInfo.getCarDesc());
					userInfo.setUsingCarNumber(upCarInfo.getCarNumber());
					userInfo.setUsingCarType(upCarInfo.getCarType());
					SQLTools.getInstance().updataObject(userInfo, userInfo.getUserId(), SQLTools
							.getInstance().getDB());
				}
				break;
			// Sets the push alias to the string in msg.obj, with no tags. After logout that string
			// is empty.
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, callback);
				break;
			default:
				break;
			}
		}

	};

	TagAliasCallback callback = new TagAliasCallback() {

		// Code 0 only logs. Code 6002 posts MSG_SET_ALIAS again after 1000 * 60 * 3 = 180000 ms
		// with the current user id. Any other code is ignored, so no retry follows.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "设置别名成";
				Log.d("设置别名", logs);
				break;
			case 6002:
				logs = "设置别失败";
				Log.d("设置别名", logs);
				handler.sendMessageDelayed(
						handler.obtainMessage(MSG_SET_ALIAS, Tools.getInstance()
								.getUserId()), 1000 * 60
								* 3);
				break;
			}

		}

	};
	/**
	 * Shared by all failure callbacks and by the car update success. It is read by the handler
	 * case posted right after it is written.
	 */
	private String errorMessage;

	/*
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters. datainit must fill userInfo before menuinit reads
		// it, and menuinit sets topPad before findView hands it to the reception fragment.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Screen-bright lock that also keeps the screen lit briefly after release. It is only
		// created here; acquisition happens in onResume.
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "WakeLock");
		service = new Intent(this, LocationService.class);
		service.putExtra("userid", Tools.getInstance().getUserId());
		userInfo = datainit();
		menuinit();
		findView();
		getNetWorkOrder();
		registerMessageReceiver();
	}

	/**
	 * 用户信息
	 */
	@SuppressWarnings("unchecked")
	private UserInfo datainit() {
		// Looks up the stored UserInfo row keyed by the current user id. A reflection failure in
		// SQLTools is printed and null is returned, which later code checks before use.
		UserInfo info = null;
		try {
			info = SQLTools.getInstance().selectObject(
					UserInfo.class, Tools.getInstance().getUserId(),
					SQLTools.getInstance().getDB());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * init menu
	 */
	private void menuinit() {
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		tvUserName = (TextView) findViewById(R.id.tv_name);
		ratEval = (RatingBar) findViewById(R.id.ratingBar1);
		View btOut = findViewById(R.id.bt_out);
		// Default rating shown until the stored user's level replaces it below.
		ratEval.setRating(3.5f);
		TextView tvMenuData = (TextView) findViewById(R.id.tv_menu_data);
		TextView tvMenuMessage = (TextView) findViewById(R.id.tv_menu_message);
		TextView tvMenuOrder = (TextView) findViewById(R.id.tv_menu_order);
		TextView tvPersonal = (TextView) findViewById(R.id.tv_personal_info);
		// Only this call's return value is stored as topPad.
		topPad = ImageTools.setTvDrawable(getApplicationContext(), 117, 120,
				tvMenuData, R.drawable.ico_menu_data, 1);
		ImageTools.setTvDrawable(getApplicationContext(), 117, 120,
				tvMenuMessage, R.drawable.ico_menu_message, 1);
		ImageTools.setTvDrawable(getApplicationContext(), 117, 120,
				tvMenuOrder, R.drawable.ico_menu_order, 1);
		ImageTools.setTvDrawable(getApplicationContext(), 117, 120,
				tvPersonal, R.drawable.ico_menu_personal, 1);
		loader = new ImageLoader(getApplicationContext());
		if (userInfo != null) {
			ratEval.setRating(userInfo.getLevel());
			tvUserName.setText(userInfo.getUserName());
			work_flag = userInfo.getWorkFlag();
			// If the stored original path is a readable image, it is shown from disk as a rounded
			// bitmap. Otherwise the photo is loaded from the image server by its remote path.
			if (PictureUtil.isImage(userInfo.getImageOriPath())) {
				imgPhoto.setImageBitmap(Tools
						.getRoundedCornerBitmap(PictureUtil
								.getSmallBitmap(userInfo.getImageOriPath())));
			} else {
				loader.DisplayImage(
						"http://images.example:6001/image/"
								+ userInfo.getImagePath(), imgPhoto, false,
						true, false);
			}
		}
		btOut.setOnClickListener(this);
		tvMenuData.setOnClickListener(this);
		tvMenuOrder.setOnClickListener(this);
		tvMenuMessage.setOnClickListener(this);
		tvPersonal.setOnClickListener(this);
	}

	/**
	 * find views
	 */
	private void findView() {
		// Cleared first so the list holds exactly the two pages even if this runs again.
		fragments.clear();
		// Shown until the first order reply, and the car list when one is requested, closes it
		// through the handler.
		progressDialog = MyProgressDialog.createDialog(this);
		progressDialog.show();
		infoDialog = new CarInfoDialog(this);
		infoDialog.setDialogListener(this);
		modifyCarInfoDialog = new ModifyCarInfoDialog(this);
		modifyCarInfoDialog.setDialogListener(this);
		View menuLayout = findViewById(R.id.menu_layout);
		ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
		// The drawer is three fifths of the screen width; for example, 1080 px gives 648 px.
		layoutParams.width = SdsApplication.getScreenWidth() * 3 / 5;
		menuLayout.setLayoutParams(layoutParams);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		View btMenu = findViewById(R.id.img_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("调度系统");
		tvDate =(TextView) findViewById(R.id.tv_date);
		View btEditor = findViewById(R.id.bt_editor);
		tvOrder = (TextView) findViewById(R.id.tv_order);
		tvCloseOrder = (TextView) findViewById(R.id.tv_close_order);
		tvWork = (TextView) findViewById(R.id.tv_work);
		View btCenter = findViewById(R.id.tv_center);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

		HendleOrderFragment hendleOrderFragment = (HendleOrderFragment) HendleOrderFragment
				.newInstance(null);
		ReceptionOrderFragment receptionOrderFragment = (ReceptionOrderFragment) ReceptionOrderFragment
				.newInstance(null);
		receptionOrderFragment.setToppad(topPad);
		fragments.add(hendleOrderFragment);
		fragments.add(receptionOrderFragment);
		mPager = (MyViewPage) findViewById(R.id.page_info);
		FragmentPagerAdapter adapter = new OrdersAdapter(
				getSupportFragmentManager());
		mPager.setAdapter(adapter);
		// "已接单 0  " is 7 characters, so span 3 to 7 styles the space, the count and the two
		// trailing spaces. These placeholders stay until TopBTStyle fills in real counts.
		SpannableString styledText = new SpannableString("已接单 0  ");
		styledText.setSpan(
				new TextAppearanceSpan(this, R.style.main_order_tv), 3, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString closeOrderTv = new SpannableString("待接单 0  ");
		closeOrderTv.setSpan(new TextAppearanceSpan(this,
				R.style.main_order_close_tv), 3, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvCloseOrder.setText(closeOrderTv, TextView.BufferType.SPANNABLE);
		tvOrder.setText(styledText, TextView.BufferType.SPANNABLE);
		ImageTools.setImageView(getApplicationContext(), 114, 88, btMenu,
				R.drawable.ico_title_bar_main_menu);
		ImageTools.setTvDrawable(getApplicationContext(), 144, 165, tvWork,
				R.drawable.ico_main_to_work, 2);
		ImageTools.setTvDrawable(getApplicationContext(), 136, 83, btCenter,
				R.drawable.ico_main_center, 2);
		ImageTools.setImageView(getApplicationContext(), 88, 80, btEditor,
				R.drawable.ico_main_top);

		if (userInfo != null) {
			// Brings the service in line with the stored flag. Off duty stops a LocationService
			// that is still running; on duty binds, and starts the service only if it is not
			// already running.
			if (userInfo.getWorkFlag().equals("0")) {
				tvWork.setText("上班");
				if (Tools.isServiceRunning(this,
						"cn.lansabex.service.LocationService")) {
					Log.i("停止", "Service");
					stopService(service);
				}
				ImageTools.setTvDrawable(getApplicationContext(), 144, 165,
						tvWork, R.drawable.ico_main_to_work, 2);
			} else if (userInfo.getWorkFlag().equals("1")) {
				tvWork.setText("下班");
				bindService(service, conn, Context.BIND_AUTO_CREATE);
				if (!Tools.isServiceRunning(this,
						"cn.lansabex.service.LocationService")) {
					Log.i("启动", "Service");
					startService(service);
					// Broadcast only when the service was freshly started here, matching message
					// 1.
					Intent msgIntent = new Intent("cn.lansabex.yjkj.MESSAGE_SERVICE");
					msgIntent.putExtra("userid", Tools.getInstance()
							.getUserId());
					sendBroadcast(msgIntent);
				}
				ImageTools.setTvDrawable(getApplicationContext(), 144, 165,
						tvWork, R.drawable.ico_main_off_work,
						2);
			}
			// The car in use takes precedence; the fixed car number is shown only when no using
			// car is recorded.
			if(TextUtils.isEmpty(userInfo.getUsingCarNumber())){
				tvDate.setText(userInfo.getFixedCarNumber().toUpperCase());
			}else{
				tvDate.setText(userInfo.getUsingCarNumber().toUpperCase());
			}
		}
		btMenu.setOnClickListener(this);
		btCenter.setOnClickListener(this);
		tvWork.setOnClickListener(this);
		mDrawerLayout.setDrawerListener(this);
		tvCloseOrder.setOnClickListener(this);
		tvOrder.setOnClickListener(this);
		mPager.addOnPageChangeListener(this);
		mPullToRefreshLayout.setOnRefreshListener(this);
		btEditor.setOnClickListener(this);
	}

	/** set top bt style 设置头部菜单标题风格 */
	private void TopBTStyle() {
		// Counts come from list and recOrder, so this runs only after both are set. With 12
		// accepted orders, "已接单 12  " is 8 characters, and span 3 to 7 styles " 12 " while leaving
		// the last space unstyled.
		SpannableString styledText = new SpannableString("已接单 " + list.size()
				+ "  ");
		styledText.setSpan(new TextAppearanceSpan(this,
				R.style.main_order_close_tv), 3, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString closeOrderTv = new SpannableString("待接单 "
				+ recOrder.size() + "  ");
		closeOrderTv.setSpan(
				new TextAppearanceSpan(this, R.style.main_order_tv), 3, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The current page's title gets the title bar color and the other title turns black. The
		// pending title's span is set again here to match that state.
		switch (mPager.getCurrentItem()) {
		case 0:
			tvOrder.setTextColor(getResources()
					.getColor(R.color.title_bar_tv_color));
			closeOrderTv.setSpan(new TextAppearanceSpan(this,
					R.style.main_order_tv), 3, 7,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvCloseOrder.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			tvCloseOrder.setTextColor(getResources().getColor(
					R.color.title_bar_tv_color));
			closeOrderTv.setSpan(new TextAppearanceSpan(this,
					R.style.main_order_close_tv), 3, 7,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvOrder.setTextColor(getResources().getColor(R.color.black));
			break;
		default:
			break;
		}
		tvCloseOrder.setText(closeOrderTv, TextView.BufferType.SPANNABLE);
		tvOrder.setText(styledText, TextView.BufferType.SPANNABLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Alias setup waits for a live push connection. When disconnected it calls init and leaves
		// isAlia false, so a later resume tries again.
		boolean connectionState = JPushInterface
				.getConnectionState((getApplicationContext()));
		if (!isAlia) {
			if (!connectionState) {
				JPushInterface.init(getApplicationContext());
			} else {
				isAlia = true;
				if (!"".equals(Tools.getInstance().getUserId())) {
					handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS,
							Tools.getInstance().getUserId()));
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, ""));
				}
			}
		}
		wakeLock.acquire();
		// Other screens can request a reload through this flag. It is cleared first so the reload
		// happens once, and the car list is skipped for it.
		if (Tools.getInstance().isRefreshOrder()) {
			Tools.getInstance().setRefreshOrder(false);
			getNetWorkOrder();
			isLoadCarList = false;
		}
		isTop = true;
		// 如果app后台运行,点击通知栏触发start到此处
		if (isNewIntent) {
			// onNewIntent stored the tapped intent, so getIntent returns it here with the push
			// extras.
			if (getIntent().getBooleanExtra("isPush", false)) {
				Bundle bundle = getIntent().getExtras();
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				showMapDialog(extras);
				// Removes the saved offline notice for this user so a later resume does not show
				// it again.
				SQLTools.getInstance().clearTab(OfflineNotice.class,
						SQLTools.getInstance().getDB(),
						Tools.getInstance().getUserId());
			}
			isNewIntent = false;
		} else {
			// With no tap intent, a notice saved while the app was not running is read back. Its
			// notification is cleared, the notice is shown on the map, and then it is deleted.
			if (SQLTools.getInstance().isPresence(OfflineNotice.class,
					Tools.getInstance().getUserId(),
					SQLTools.getInstance().getDB())) { // 如果app为杀断掉,并且有推送信息，当app运行时触发
				// 获取离线信息
				OfflineNotice offlineNotice;
				try {
					offlineNotice = SQLTools.getInstance()
							.selectObject(OfflineNotice.class,
									Tools.getInstance().getUserId(),
									SQLTools.getInstance().getDB());
					JPushInterface.clearNotificationById(
							getApplicationContext(),
							offlineNotice.getNotifactionId());
					showMapDialog(offlineNotice.getMessage());
					SQLTools.getInstance().clearTab(OfflineNotice.class,
							SQLTools.getInstance().getDB(),
							Tools.getInstance().getUserId());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Does nothing while ChargebackDialogActivity is showing. Messages whose sendType is "1003" or
	 * "1002" are dropped. Any other JSON becomes pushOrderInfo and opens MapDialogActivity unless
	 * that screen is already open. Malformed JSON or a failed mapping is only printed.
	 */
	private void showMapDialog(String message) {
		if (ChargebackDialogActivity.isShow)
			return;
		try {
			JSONObject object = new JSONObject(message);
			if(object.has("sendType") && ("1003".equals(object.getString("sendType")) || "1002".equals(object.getString("sendType")))){
			}else{
				pushOrderInfo = JsonUtil.getModelFomJO(
						OrderInfo.class, object);
				if (!MapDialogActivity.isShow) {
					// 跳转至地图页
					Intent intent = new Intent();
					intent.setClass(this, MapDialogActivity.class);
					intent.putExtra("TOPPAD", topPad);
					intent.putExtra("ORDERINFO", pushOrderInfo);
					startActivityForResult(intent, MSG_MAP_DIALOG);
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so onResume reads the extras of the newest one.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock taken in onResume, keeping acquire and release paired.
		if (wakeLock != null)
			wakeLock.release();
		isTop = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when the service is running. An unbind without a binding throws, which is
		// caught and logged. The service itself is left running.
		if (Tools.isServiceRunning(this, "cn.lansabex.service.LocationService")) {
			Log.i("解绑", "成功");
			try {
				unbindService(conn);
			} catch (Exception e) {
				Log.i("解绑", "失败");
			}
		}
		// Pairs with registerMessageReceiver, called from onCreate.
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Requests both order lists for the current user. The reply arrives through getAllOrderSuccess
	 * or getAllOrderFailed.
	 */
	private void getNetWorkOrder() {
		// 获取订单信息
		ProtocolAllOrder allOrder = new ProtocolAllOrder()
				.setDelegate(this);
		allOrder.setMAC("");
		allOrder.setMarked(Tools.getInstance().getUserId());
		// Tools.getJson supplies the base request object; the fields added here select the request
		// type and the operator.
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "200010");
			json.put("status", "98");
			json.put("operator_id", Tools.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		allOrder.setJsonToStr(json.toString());
		HttpsNetWork.getInstance().send(allOrder, 1);

	}

	/**
	 * Sends the requested duty flag. The server's answer returns through getWorkSuccess, and its
	 * flag drives message 1.
	 */
	private void getNetWork(String work_flag) {
		// 提交上下班状态
		ProtocolWork work = new ProtocolWork()
				.setDelegate(this);
		work.setMAC("");
		work.setMarked(Tools.getInstance().getUserId());
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "300001");
			json.put("work_flag", work_flag);
			json.put("identity_id", Tools.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		work.setJsonToStr(json.toString());
		HttpsNetWork.getInstance().send(work, 1);

	}
	// 获取用车车辆信息
	private void getCarList(){
		// The reply goes to getCarListSuccess, which stores carInfos and closes the progress
		// dialog through message 4.
		ProtocolCarList carList = new ProtocolCarList().setDelegate(this);
		carList.setMarked(Tools.getInstance().getUserId());
		carList.setMAC("");
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "700006");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		carList.setJsonToStr(json.toString());
		HttpsNetWork.getInstance().send(carList, 1);
	}
	/**
	 * Sends carInfo's id as the car now used by this user. Success returns through message 5.
	 */
	private void getUpCarInfo(CarInfo carInfo){
		ProtocolUpCarInfo upCarInfo = new ProtocolUpCarInfo().setDelegate(this);
		upCarInfo.setMarked(Tools.getInstance().getUserId());
		upCarInfo.setMAC("");
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "300005");
			json.put("identity_id", Tools.getInstance().getUserId());
			json.put("car_id", carInfo.getCarId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		upCarInfo.setJsonToStr(json.toString());
		HttpsNetWork.getInstance().send(upCarInfo, 1);
	}
	/**
	 * 服务链接
	 */
	ServiceConnection conn = new ServiceConnection() {

		// Both callbacks of conn are empty. The binder is never used; conn serves only the
		// bindService and unbindService calls.
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_work:
			// Ignored while the drawer is open. The label shows the next action, so "上班" sends
			// flag "1" and any other label sends "0".
			if (!isOPEN) {
				progressDialog.show();
				if ("上班".equals(tvWork.getText().toString())) {
					getNetWork("1");
				} else {
					getNetWork("0");
				}
			}
			break;
		case R.id.tv_center:
			Tools.toTel("5550100", getApplicationContext());
			break;
		case R.id.tv_menu_order:
			intent.setClass(this, MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_menu_data:
			intent.setClass(this, StatisticsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_personal_info:
			intent.setClass(this, PersonalActivity.class);
			intent.putExtra("USERINFO", userInfo);
			// Returns through onActivityResult with request code PERSONAL, carrying an updated
			// UserInfo.
			startActivityForResult(intent, PERSONAL);
			break;
		case R.id.tv_menu_message:
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_out:
			// The id is cleared first, so the alias branch below posts an empty alias and removes
			// this user from push targeting.
			Tools.getInstance().setUserId("");
			// The alias set for this driver is cleared below, even when one was set already.
			isAlia = false;
			boolean connectionState = JPushInterface
					.getConnectionState((getApplicationContext()));
			if (!isAlia) {
				if (!connectionState) {
					JPushInterface.init(getApplicationContext());
				} else {
					isAlia = true;
					if (!"".equals(Tools.getInstance().getUserId())) {
						handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS,
								Tools.getInstance().getUserId()));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, ""));
					}
				}
			}
			// Stops location reporting before returning to login, so no service keeps running for
			// the logged-out user.
			if (Tools.isServiceRunning(this, "cn.lansabex.service.LocationService")) {
				try {
					unbindService(conn);
				} catch (Exception e) {
					Log.e("未绑定", "服务");
				}
				stopService(service);
			}
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so onDestroy then unregisters the receiver.
			this.finish();
			break;
		case R.id.bt_editor:
			infoDialog.show();
			// The editor dialog shows the using car number in upper case, or the fixed one when
			// none is recorded.
			if (userInfo != null) {
				if(TextUtils.isEmpty(userInfo.getUsingCarNumber())){
					infoDialog.setCarNum(userInfo.getFixedCarNumber().toUpperCase());
				}else{
					infoDialog.setCarNum(userInfo.getUsingCarNumber().toUpperCase());
				}
		}
			break;
		case R.id.tv_order:
			mPager.setCurrentItem(0);
			break;
		case R.id.tv_close_order:
			mPager.setCurrentItem(1);
			break;
		case R.id.img_menu:
			mDrawerLayout.openDrawer(GravityCompat.START);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, which keeps the previous pushOrderInfo and userInfo.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MSG_MAP_DIALOG:
				pushOrderInfo = (OrderInfo) data
						.getParcelableExtra("ORDERINFO");
				break;
			case PERSONAL:
				// Replaces userInfo with the copy edited on the personal screen. Only the photo is
				// refreshed here, not the name or rating.
				userInfo = (UserInfo) data.getSerializableExtra("USERINFO");

				if (userInfo != null) {
					if (PictureUtil.isImage(userInfo.getImageOriPath())) {
						imgPhoto.setImageBitmap(Tools
								.getRoundedCornerBitmap(PictureUtil
										.getSmallBitmap(userInfo
												.getImageOriPath())));
					} else {
						loader.DisplayImage("http://images.example:6001/image/"
								+ userInfo.getImagePath(), imgPhoto, false,
								true, false);
					}
				}

				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item clicks open order details only while the drawer is closed. position indexes the
		// accepted list.
		if (!isOPEN) {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("ORDERINFO", list.get(position));
			startActivity(intent);
		}
	}

	/**
	 * Notification and message receiver
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Live push message. extras hold the order JSON, which is parsed and the order list
			// reloaded; the map screen then opens unless it is already showing.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				int notifactionId = intent.getIntExtra(KEY_NOTId, 0);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				// While the chargeback dialog is showing, the push is dropped before parsing, so
				// the order list is not reloaded either.
				if(ChargebackDialogActivity.isShow){
					return;
				}
				try {
					JSONObject object = new JSONObject(extras);
					pushOrderInfo = JsonUtil.getModelFomJO(
							OrderInfo.class, object);
					getNetWorkOrder();
					isLoadCarList = false;
					// When the map screen is already open, the new order is only stored in
					// pushOrderInfo; its notification and offline notice are kept.
					if(!MapDialogActivity.isShow){
						JPushInterface.clearNotificationById(
								getApplicationContext(), notifactionId);
						SQLTools.getInstance().clearTab(OfflineNotice.class,
								SQLTools.getInstance().getDB(),
								Tools.getInstance().getUserId());
						// 跳转至地图页
						Intent intent2 = new Intent();
						intent2.setClass(MainActivity.this,
								MapDialogActivity.class);
						intent2.putExtra("TOPPAD", topPad);
						intent2.putExtra("ORDERINFO", pushOrderInfo);
						startActivityForResult(intent2, MSG_MAP_DIALOG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			// Cancel broadcast: reloads the order lists without fetching the car list.
			if ("cn.lansabex.yjkj.MESSAGE_CANCEL".equals(intent.getAction())) {
				getNetWorkOrder();
				isLoadCarList = false;
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The highest priority lets this receiver run before others in an ordered broadcast. The
		// permission limits senders to those holding JPUSH_MESSAGE.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		filter.addAction("cn.lansabex.yjkj.MESSAGE_CANCEL");
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {
		isOPEN = true;
		isOnclickItem(); // 是否可点击条目
	}

	/**
	 * Passes the inverse of isOPEN, so both fragments accept item clicks only when the drawer is
	 * closed.
	 */
	private void isOnclickItem() {
		HendleOrderFragment info = (HendleOrderFragment) fragments.get(0);
		ReceptionOrderFragment info2 = (ReceptionOrderFragment) fragments
				.get(1);
		info.setOPEN(!isOPEN);
		info2.setOPEN(!isOPEN);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		isOPEN = false;
		isOnclickItem(); // 是否可点击条目
	}

	@Override
	public void getWorkSuccess(String work_flag) {
		// Stored before posting so message 1 reads this reply's flag.
		this.work_flag = work_flag;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getWorkFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void setCallPhone(int position) {
		// position indexes the accepted order list. The call is skipped until the first order
		// reply has set list.
		if (list != null) {
			String telNo = list.get(position).getTelNo();
			Tools.toTel(telNo, getApplicationContext());
		}
	}

	private OrderNum orderNum;

	@Override
	public void getOrderNumSuccess(OrderNum orderNum) {
		this.orderNum = orderNum;
		handler.sendEmptyMessage(3);
	}

	@Override
	public void getOrderNumFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void getAllOrderSuccess(ArrayList<OrderInfo> list, ArrayList<OrderInfo> recOrder) {
		// Both lists are set before message 2 is posted, which reads them together.
		this.list = list;
		this.recOrder = recOrder;
		handler.sendEmptyMessage(2);
	}

	@Override
	public void getAllOrderFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Restyles the titles for the newly selected page and re-enables pull-to-refresh.
		TopBTStyle();
		mPullToRefreshLayout.setCanPullDown(true);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A manual pull refresh also reloads the car list after the orders.
		getNetWorkOrder();
		isLoadCarList = true;
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}
	/**
	 * 信息填写完毕
	 */
	@Override
	public void getCarInfoOK() {
	}
	/*
	 * 手动输入车牌号
	 */
	@Override
	public void getCarInfoCancel() {
		// Opens manual plate entry, prefilled with the plate now shown in the title.
		modifyCarInfoDialog.show();
		modifyCarInfoDialog.setCarNum(tvDate.getText().toString());
	}

	@Override
	public void getCarListSuccess(ArrayList<CarInfo> carInfos) {
		this.carInfos = carInfos;
		handler.sendEmptyMessage(4);
	}

	@Override
	public void getCarListFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void getModifyOK(CarInfo carInfo) {
		// Kept in upCarInfo so the success path can apply it. The progress dialog stays up until
		// message 5 or message 0 closes it.
		upCarInfo = carInfo;
		progressDialog.show();
		getUpCarInfo(carInfo);
	}

	@Override
	public void getUpCarInfoSuccess() {
		// Reuses errorMessage as the success text shown by message 5.
		errorMessage = "修改成功！";
		handler.sendEmptyMessage(5);
	}

	@Override
	public void getUpCarInfoFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	class OrdersAdapter extends FragmentPagerAdapter {

		public OrdersAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the shared instances from fragments, so page positions match the casts used
			// elsewhere.
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

}
