/*
 * Shows one order passed in as a parcelable extra. The user can dial the customer or the contact,
 * edit the destination and contact, and cancel the order. findView fills the header views from the
 * OrderInfo and puts one of three fragments into layout_content; applyRotation can later swap that
 * fragment with a two-half 3D turn. The edit and cancel dialogs call back into getModify and
 * setOrderOK, which send a request. The protocol delegates store errorMessage and post a code to
 * handler, which closes the progress dialog, shows the message and, on success, flags the order
 * list for refresh.
 */
package cn.lansabex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lansabex.fragment.AgencyFragment;
import cn.lansabex.fragment.BeginOrderFragment;
import cn.lansabex.fragment.WaitOrderFragment;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.protocols.ProtocolModifyAddress;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.tools.Util_Rotate3DAnimation;
import cn.lansabex.view.CancelOrderDialog;
import cn.lansabex.view.ModifyDialog;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.yrkj.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends FragmentActivity implements
		View.OnClickListener, ModifyDialog.ModifyListener,
		ProtocolModifyAddress.ProtocolModifyAddressDelegate, CancelOrderDialog.DialogListener,
		ProtocolOrderOperation.ProtocolOrderOperationDelegate {
	
	/**
	 * Prefixes that setViewTVColor puts before each value; spaces inside the shorter labels pad
	 * them so the colons roughly line up down the list.
	 */
	private String OrderTypeTitle="服务类型 : ";
	private String CustomerTitle="客        户 : ";
	private String TelNoTitle="联系电话 : ";
	private String CarDescTitle="车辆信息 : ";
	private String CarNumTitle="车  牌  号 : ";
	private String AddrTitle="地        址 : ";
	private String RemarkTitle="备        注 : ";
	
	private CancelOrderDialog cancelOrderDialog;
	private FrameLayout frameLayout;
	private ModifyDialog dialog;
	private OrderInfo orderInfo;
	private TextView tvDestination,tvToName,tvToPhone;
	private MyProgressDialog progressDialog;
	/**
	 * Written by the protocol callbacks just before they post to handler, and read by handler when
	 * the message runs, so it carries the text of the latest result.
	 */
	private String errorMessage;
	/**
	 * Replaced on each onCreate by a newly decoded drawable resource; being static, it outlives
	 * any single activity instance.
	 */
	public static Bitmap bitmap = null;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and every case
	 * runs there, whatever thread the network callbacks arrive on. Code 0 is any failure (toast
	 * only), 1 a finished address edit, 2 a finished cancel, which also closes this screen; other
	 * codes are ignored.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				break;
			case 1://修改完成
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				// Raised only for success codes 1 and 2, so a failed request does not ask the
				// order list to reload.
				Tools.getInstance().setRefreshOrder(true);
				break;
			case 2://取消订单
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				Tools.getInstance().setRefreshOrder(true);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_camera_no_pictures);
		
		Tools.clearAct();
		Tools.addAct(this);
		
		findView();
	}

	private void findView() {
		View btBack, btPhone,btModify,btCancel;
		TextView tvTitle, tvOrderNum, tvStatus,tvType, tvUserName, tvUserPhone, tvUserCar,tvCarNum,
				tvAddress, tvRemark;
		progressDialog = MyProgressDialog.createDialog(this);
		Intent intent = getIntent();
		// May be null when the extra is absent; the block below then skips all field filling, and
		// the fragment choice falls through to WaitOrderFragment with a null order.
		orderInfo = (OrderInfo) intent.getParcelableExtra("ORDERINFO");

		dialog = new ModifyDialog(this, orderInfo);
		cancelOrderDialog=new CancelOrderDialog(this);
		cancelOrderDialog.setDialogListener(this);
		btBack = findViewById(R.id.img_menu);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("订单详情");
		btCancel=findViewById(R.id.bt_cancel);
		btCancel.setVisibility(View.VISIBLE);
		
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);

		btPhone = findViewById(R.id.tv_phone);
		ImageTools.setTvDrawable(getApplicationContext(), 226, 203, btPhone,
				R.drawable.ico_order_detail_top_phone, 2);

		frameLayout = (FrameLayout) findViewById(R.id.layout_content);
		
		View incOrderAddress = null;
		tvOrderNum = (TextView) findViewById(R.id.tv_order_num);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		tvUserCar = (TextView) findViewById(R.id.tv_user_car);
		tvCarNum = (TextView) findViewById(R.id.tv_car_num);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvRemark = (TextView) findViewById(R.id.tv_remark);
		
		tvDestination = (TextView) findViewById(R.id.tv_destination);
		tvToName=(TextView) findViewById(R.id.tv_to_name);
		tvToPhone=(TextView) findViewById(R.id.tv_to_phone);
		btModify = findViewById(R.id.bt_modify);
		
		//电话图标
				ImageTools.setTvDrawable(getApplicationContext(), 52, 33, tvToPhone,
						R.drawable.ico_order_address_phone, 3);
		incOrderAddress = findViewById(R.id.inc_order_address);
		
		if (orderInfo != null) {
			
			tvOrderNum.setText("订单号:" + orderInfo.getOrderNo());
			// An empty or missing customer name shows "-" instead; the other values are passed
			// straight through, so a null one appears as the text null after its label.
			String name="-";
			if(!Tools.isEmpty(orderInfo.getCustomerName())){
				name=orderInfo.getCustomerName();
			}
			setViewTVColor(tvUserName,CustomerTitle,name);
			setViewTVColor(tvUserPhone,TelNoTitle,orderInfo.getTelNo());
			setViewTVColor(tvUserCar,CarDescTitle,orderInfo.getCarDesc());
			setViewTVColor(tvCarNum,CarNumTitle,orderInfo.getCarNumber());
			setViewTVColor(tvAddress,AddrTitle,orderInfo.getAddress());
			
			// Destination and contact name keep the layout's own text when empty; an empty contact
			// phone hides the phone view entirely, which also makes it unclickable.
			if(!TextUtils.isEmpty(orderInfo.getDestinationDesc())){
				tvDestination.setText(orderInfo.getDestinationDesc());
			}
			
			if(!TextUtils.isEmpty(orderInfo.getContactName())){
				tvToName.setText(orderInfo.getContactName());
			}
			if(TextUtils.isEmpty(orderInfo.getContactTel())){
				tvToPhone.setVisibility(View.GONE);
			}else{
				tvToPhone.setText(orderInfo.getContactTel());
			}
			
			if(!TextUtils.isEmpty(orderInfo.getOrderRemark())){
				setViewTVColor(tvRemark,RemarkTitle,orderInfo.getOrderRemark());
			}else{
				// With no remark the view keeps its layout text and only its color is set, instead
				// of a styled label plus value.
				tvRemark.setTextColor(getResources().getColor(R.color.order_address_title_color));
			}
			
			// Only status codes "2" and "4" set a label; any other status leaves tvStatus with its
			// layout text.
			if ("2".equals(orderInfo.getStatus())) {
				tvStatus.setText("待服务");
			} else if ("4".equals(orderInfo.getStatus())) {
				tvStatus.setText("服务中");
			}
			
			// Codes "01" to "06" map to fixed labels; any other code, including null, falls to the
			// last label in the else branch.
			if ("01".equals(orderInfo.getOrderType())) {
				setViewTVColor(tvType,OrderTypeTitle,"年检代办");
			} else if ("02".equals(orderInfo.getOrderType())) {
				setViewTVColor(tvType,OrderTypeTitle,"违章处理");
			} else if ("03".equals(orderInfo.getOrderType())) {
				setViewTVColor(tvType,OrderTypeTitle,"路桥费代缴");
			} else if ("04".equals(orderInfo.getOrderType())) {
				setViewTVColor(tvType,OrderTypeTitle,"保险咨询");
			} 
			else if ("05".equals(orderInfo.getOrderType())) {
				setViewTVColor(tvType,OrderTypeTitle,"事故救援");
			} 
			else if ("06".equals(orderInfo.getOrderType())) {
				setViewTVColor(tvType,OrderTypeTitle,"故障救援");
			} 
			else{
				setViewTVColor(tvType,OrderTypeTitle,"道路救援");
			}
			
			
			
			// Visibility is set in both branches: main type "T002" hides the address block and the
			// car and address rows, and any other type shows them.
			if ("T002".equals(orderInfo.getOrderMainType())) {
				//代办订单
				incOrderAddress.setVisibility(View.GONE);
				tvUserCar.setVisibility(View.GONE);
				tvCarNum.setVisibility(View.GONE);
				tvAddress.setVisibility(View.GONE);
			} else {
				//非代办订单
				incOrderAddress.setVisibility(View.VISIBLE);
				tvUserCar.setVisibility(View.VISIBLE);
				tvCarNum.setVisibility(View.VISIBLE);
				tvAddress.setVisibility(View.VISIBLE);
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		// Status "4" is checked first, so an in-service agency order gets BeginOrderFragment, not
		// AgencyFragment. Without an order the waiting part is shown.
		if (orderInfo != null && "4".equals(orderInfo.getStatus()) ) {
			//服务中状态
			BeginOrderFragment beginOrderDetailFragment = (BeginOrderFragment) BeginOrderFragment
					.newInstance(orderInfo);
			ft.replace(R.id.layout_content, beginOrderDetailFragment);
			ft.commit();
		}else if (orderInfo != null && "T002".equals(orderInfo.getOrderMainType())) {
			//代办状态显示非服务中状态
			AgencyFragment agencyFragment=(AgencyFragment) AgencyFragment.newInstance(orderInfo);
			ft.replace(R.id.layout_content, agencyFragment);
			ft.commit();
		} 
		else {
			WaitOrderFragment waitOrderFragment = (WaitOrderFragment) WaitOrderFragment
					.newInstance(orderInfo);
			ft.replace(R.id.layout_content, waitOrderFragment);
			ft.commit();
		}

		dialog.setDialogListener(this);
		btBack.setOnClickListener(this);
		btPhone.setOnClickListener(this);
		tvToPhone.setOnClickListener(this);
		btModify.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}

	/**
	 * Sends message 200011 with the edited destination and contact; the caller shows
	 * progressDialog first, and the answer returns through getModifyAddressSuccess or
	 * getModifyAddressFailed. A JSONException is only printed, so the request still goes out with
	 * whatever fields were put before it.
	 */
	private void getNetWork(String destination,String to_name,String to_tel) {
		ProtocolModifyAddress address = new ProtocolModifyAddress();
		address.setDelegate(this);
		address.setMarked(Tools.getInstance().getUserId());
		address.setMAC("");

		JSONObject jsonObj = Tools.getJson();
		try {
			jsonObj.put("messageid", "200011");
			jsonObj.put("order_no", orderInfo.getOrderNo());
			jsonObj.put("identity_id", Tools.getInstance().getUserId());
			jsonObj.put("destination_desc", destination);
			jsonObj.put("contact_name", to_name);
			jsonObj.put("contact_tel", to_tel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		address.setJsonToStr(jsonObj.toString());
		HttpsNetWork httpsNetWork = new HttpsNetWork();
		httpsNetWork.send(address,1);
	}
	
	/**
	 * Sends message 200018 with the reason from the cancel dialog and identity_type "02"; unlike
	 * getNetWork, it shows progressDialog itself. The result returns through
	 * getOrderOperationSuccess or getOrderOperationFailed.
	 */
	private void getNetWorkOperatingOrder(String information_desc) {
		progressDialog.show();
		ProtocolOrderOperation operating = new ProtocolOrderOperation();
		operating.setDelegate(this);
		operating.setMAC("");
		operating.setMarked(Tools.getInstance().getUserId());

		JSONObject jsonObj = Tools.getJson();
		try {
			jsonObj.put("messageid", "200018");
			jsonObj.put("order_no", orderInfo.getOrderNo());
			jsonObj.put("identity_id", Tools.getInstance().getUserId());
			jsonObj.put("identity_type", "02");
			jsonObj.put("information_desc",information_desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		operating.setJsonToStr(jsonObj.toString());
		HttpsNetWork httpsNetWork = new HttpsNetWork();
		httpsNetWork.send(operating,1);
	}

	/**
	 * tv_to_phone dials the number currently on screen, which getModify may have changed, while
	 * tv_phone dials the customer number held in orderInfo.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			cancelOrderDialog.show();
			break;
		case R.id.bt_modify:
			dialog.show();
			break;
		case R.id.tv_to_phone:
			if(!TextUtils.isEmpty(tvToPhone.getText().toString()))
			Tools.toTel(tvToPhone.getText().toString(), getApplicationContext());
			break;
		case R.id.tv_phone:
			if(orderInfo!=null)
				Tools.toTel(orderInfo.getTelNo(), getApplicationContext());

			break;
		case R.id.img_menu:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies order_layout_top_tv only to characters 0 up to the title length; the value after it
	 * keeps the TextView's own appearance. For CarNumTitle plus a plate, only the label part gets
	 * the style. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
	 */
	private void setViewTVColor(TextView v,String tvTitle,String tvContent) {
		SpannableString styledText = new SpannableString(tvTitle + tvContent);
		styledText.setSpan(new TextAppearanceSpan(OrderDetailActivity.this,
				R.style.order_layout_top_tv), 0, tvTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		v.setText(styledText,TextView.BufferType.SPANNABLE);
	}

	/**
	 * First half of a flip: turns layout_content from start to end degrees in 500 ms,
	 * accelerating, about its center; a 720 by 1280 container turns about (360, 640). fillAfter
	 * holds the end angle until SwapViews replaces the fragment and starts the second half, and
	 * position picks the side that half comes back from.
	 */
	public void applyRotation(boolean position,Fragment fragment,float start, float end) {
		// Find the center of the container
		final float centerX = frameLayout.getWidth() / 2.0f;
		final float centerY = frameLayout.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Util_Rotate3DAnimation rotation = new Util_Rotate3DAnimation(
				start, end, centerX, centerY, 0.0f, true);
		
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position,fragment));
		frameLayout.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		private final boolean mPosition;
		private final Fragment mfragment;

		private DisplayNextView(boolean position,Fragment fragment) {
			mPosition = position;
			mfragment=fragment;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted rather than run inside the callback, so the fragment swap and the next
			// animation start on a later pass of the UI thread, after this animation has fully
			// ended.
			frameLayout.post(new SwapViews(mPosition,mfragment));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final boolean mPosition;
		private final Fragment mfragment;

		public SwapViews(boolean position,Fragment fragment) {
			mPosition = position;
			mfragment=fragment;
		}

		/**
		 * Replaces the fragment, then turns the container from -90 to 0 degrees when position is
		 * false, or from 90 to 0 when it is true, decelerating over 500 ms so the new fragment
		 * swings into place.
		 */
		public void run() {
			final float centerX = frameLayout.getWidth() / 2.0f;
			final float centerY = frameLayout.getHeight() / 2.0f;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			Util_Rotate3DAnimation rotation = null;
			transaction.replace(R.id.layout_content, mfragment);
			
			if (!mPosition) {
				rotation = new Util_Rotate3DAnimation(-90, 0, centerX, centerY,
						0.0f, false);
			} else {
				rotation = new Util_Rotate3DAnimation(90, 0, centerX, centerY,
						0.0f, false);
			}

			transaction.commit();
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			frameLayout.startAnimation(rotation);
		}
	}

	/**
	 * 确认修改地址
	 */
	@Override
	public void getModify(String destination,String to_name,String to_tel) {
		// Updates the views before the request is sent, so they show the new values even if the
		// server reports a failure; an empty name keeps the previous name, and an empty phone
		// hides the phone view.
		tvDestination.setText(destination);
		if(!TextUtils.isEmpty(to_name))
		tvToName.setText(to_name);
		if(TextUtils.isEmpty(to_tel)){
			tvToPhone.setVisibility(View.GONE);
		}else{
			tvToPhone.setVisibility(View.VISIBLE);
			tvToPhone.setText(to_tel);
		}
		progressDialog.show();
		getNetWork(destination,to_name,to_tel);
	}

	/**
	 * 取消订单
	 */
	@Override
	public void setOrderOK(String information_desc) {
		getNetWorkOperatingOrder(information_desc);
	}

	@Override
	public void setOrderChargeback() {
		
	}
	
	/**
	 * 修改地址成功。
	 */
	@Override
	public void getModifyAddressSuccess() {
		// The success text is set here, while the failure text comes from the protocol; both go
		// through handler, which does the dialog and toast work on the main thread.
		errorMessage="修改成功！";
		handler.sendEmptyMessage(1);
	}

	/**
	 * 修改地址失败。
	 */
	@Override
	public void getModifyAddressFailed(String errorMessage) {
		this.errorMessage=errorMessage;
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 订单操作成功
	 */
	@Override
	public void getOrderOperationSuccess() {
		// Code 2 also finishes the activity after the toast, so a cancelled order closes its
		// detail screen.
		errorMessage="订单取消成功！";
		handler.sendEmptyMessage(2);
	}

	/**
	 * 订单操作失败
	 */
	@Override
	public void getOrderOperationFailed(String errorMessage) {
		this.errorMessage=errorMessage;
		handler.sendEmptyMessage(0);
	}
}
