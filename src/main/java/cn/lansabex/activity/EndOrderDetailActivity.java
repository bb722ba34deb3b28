/*
 * Shows a detail screen for one order passed in the launching Intent under "ORDERINFO". findView
 * reads the order and fills the header and body text views with labelled values through
 * setViewTVColor. It also shows or hides sections according to the order's status and main type.
 * onClick then either dials the contact number or closes the screen. For some statuses the content
 * area also gets an EndOrderFragment built from the same order.
 */
package cn.lansabex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import cn.lansabex.fragment.EndOrderFragment;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

public class EndOrderDetailActivity extends FragmentActivity implements View.OnClickListener{
	
	public static Bitmap bitmap = null;
	
	private OrderInfo orderInfo;
	
	/**
	 * Label prefixes put before each value; setViewTVColor styles exactly their length, so their
	 * inner spacing is part of the styled title.
	 */
	private String OrderTypeTitle = "服务类型 : ";
	private String CustomerTitle = "客        户 : ";
	private String TelNoTitle = "联系电话 : ";
	private String CarDescTitle = "车辆信息 : ";
	private String CarNumTitle = "车  牌  号 : ";
	private String AddrTitle = "地        址 : ";
	private String RemarkTitle = "备        注 : ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
		
		findView();
	}

	private void findView() {
		Intent intent = getIntent();
		// May be null when the extra is missing; all filling below sits behind that check, while
		// the click listeners are attached regardless.
		orderInfo = intent.getParcelableExtra("ORDERINFO");
		
		View btBack = findViewById(R.id.img_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("订单详情");
		
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, 
				btBack, R.drawable.ico_title_bar_back, 
				1);
		
		TextView btPhone = (TextView) findViewById(R.id.tv_phone);
		// Cleared so this header view shows only the status icon set further down, or nothing when
		// the status matches neither branch.
		btPhone.setText("");
		
		View layoutStatus = findViewById(R.id.layout_status);
		TextView tvOrderNo = (TextView) findViewById(R.id.tv_order_num);
		TextView tvStatus = (TextView) findViewById(R.id.tv_status);
		TextView tvType = (TextView) findViewById(R.id.tv_type);
		TextView tvName = (TextView) findViewById(R.id.tv_user_name);
		TextView tvPhone = (TextView) findViewById(R.id.tv_user_phone);
		TextView tvCar = (TextView) findViewById(R.id.tv_user_car);
		TextView tvCarNum = (TextView) findViewById(R.id.tv_car_num);
		TextView tvAddress = (TextView) findViewById(R.id.tv_address);
		TextView tvRemark = (TextView) findViewById(R.id.tv_remark);
		
		tvStatus.setVisibility(View.GONE);
		layoutStatus.setBackgroundColor(getResources().getColor(R.color.order_top_layout_bg_color));
		tvOrderNo.setTextColor(getResources().getColor(R.color.price_org_color));
		
		TextView tvDestination = (TextView) findViewById(R.id.tv_destination);
		TextView tvToName = (TextView) findViewById(R.id.tv_to_name);
		TextView tvToPhone = (TextView) findViewById(R.id.tv_to_phone);
		
		View btModify = findViewById(R.id.bt_modify);
		btModify.setVisibility(View.GONE);
		
		ImageTools.setTvDrawable(getApplicationContext(), 52, 33, 
				tvToPhone, R.drawable.ico_order_address_phone, 
				3);
		
		View incOrderAddress = findViewById(R.id.inc_order_address);
		
		if (orderInfo != null) {
			tvOrderNo.setText("订单号:"+orderInfo.getOrderNo());
			// A blank customer name falls back to a dash; the other fields are passed as they are,
			// so a null value shows as the text "null" after its title.
			String name = "-";
			if (!Tools.isEmpty(orderInfo.getCustomerName())) {
				name = orderInfo.getCustomerName();
			}
			setViewTVColor(tvName,CustomerTitle,name);
			setViewTVColor(tvPhone,TelNoTitle,orderInfo.getTelNo());
			setViewTVColor(tvCar,CarDescTitle,orderInfo.getCarDesc());
			setViewTVColor(tvCarNum,CarNumTitle,orderInfo.getCarNumber());
			setViewTVColor(tvAddress,AddrTitle,orderInfo.getAddress());
			// Destination and contact name keep the layout's own text when empty.
			if (!TextUtils.isEmpty(orderInfo.getDestinationDesc())) {
				tvDestination.setText(orderInfo.getDestinationDesc()+"");
			}
			if (!TextUtils.isEmpty(orderInfo.getContactName())) {
				tvToName.setText(orderInfo.getContactName()+"");
			}
			// Hiding the phone view when there is no number also keeps onClick from dialling an
			// empty number, since a gone view gets no clicks.
			if (TextUtils.isEmpty(orderInfo.getContactTel())) {
				tvToPhone.setVisibility(View.GONE);
			} else {
				tvToPhone.setText(orderInfo.getContactTel());
			}
			// With no remark, the layout's existing text stays and is only recoloured.
			if (!TextUtils.isEmpty(orderInfo.getOrderRemark())) {
				setViewTVColor(tvRemark,RemarkTitle,orderInfo.getOrderRemark());
			}else{
				tvRemark.setTextColor(getResources().getColor(R.color.order_address_title_color));
			}
			// Statuses "5" and "6" share the finish icon and are the only ones that load
			// EndOrderFragment into layout_content; "7" only shows the cancel icon, and any other
			// status shows neither.
			if ("5".equals(orderInfo.getStatus()) || "6".equals(orderInfo.getStatus())) {
				ImageTools.setTvDrawable(getApplicationContext(), 215, 215, 
						btPhone, R.drawable.ico_order_finish, 
						2);
				// Committed during onCreate, before any instance state is saved, so commit does
				// not hit the state-loss check.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				EndOrderFragment endOrderFragment = (EndOrderFragment) EndOrderFragment.newInstance(orderInfo);
				
		        ft.replace(R.id.layout_content, endOrderFragment);

		        ft.commit();
			} else if ("7".equals(orderInfo.getStatus())) {
				ImageTools.setTvDrawable(getApplicationContext(), 215, 215, 
						btPhone, R.drawable.ico_order_cancle, 
						2);
			}
			
			// Codes "01" to "06" each map to a fixed label; any other code, null included, falls
			// through to the last label.
			if ("01".equals(orderInfo.getOrderType())) {
				setViewTVColor(tvType,OrderTypeTitle,"年检代办");
			} else if ("02".equals(orderInfo.getOrderType())){
				setViewTVColor(tvType,OrderTypeTitle,"违章处理");
			} else if ("03".equals(orderInfo.getOrderType())){
				setViewTVColor(tvType,OrderTypeTitle,"路桥费代缴");
			} else if ("04".equals(orderInfo.getOrderType())){ 
				setViewTVColor(tvType,OrderTypeTitle,"保险咨询");
			} else if ("05".equals(orderInfo.getOrderType())){ 
				setViewTVColor(tvType,OrderTypeTitle,"事故救援");
			} else if ("06".equals(orderInfo.getOrderType())){
				setViewTVColor(tvType,OrderTypeTitle,"故障救援");
			} else {
				setViewTVColor(tvType,OrderTypeTitle,"道路救援");
			}
			
			// For main type "T002" the address block and the car, plate and address lines are
			// hidden. The else branch sets them visible explicitly, so the result does not depend
			// on the layout's defaults.
			if ("T002".equals(orderInfo.getOrderMainType())) {
				incOrderAddress.setVisibility(View.GONE);
				tvCar.setVisibility(View.GONE);
				tvCarNum.setVisibility(View.GONE);
				tvAddress.setVisibility(View.GONE);
			} else {
				incOrderAddress.setVisibility(View.VISIBLE);
				tvCar.setVisibility(View.VISIBLE);
				tvCarNum.setVisibility(View.VISIBLE);
				tvAddress.setVisibility(View.VISIBLE);
			}
		}
		
		// Registered even when no order was passed; onClick rechecks orderInfo before dialling.
		btBack.setOnClickListener(this);
		tvToPhone.setOnClickListener(this);
	}
	
	/**
	 * Builds title+content as one spannable and applies the order_layout_top_tv appearance to the
	 * title only. For example, TelNoTitle has 7 characters, so indices 0 to 6 get the style and
	 * the number keeps the view's own look. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
	 * edge unstyled.
	 */
	private void setViewTVColor(TextView v,String tvTitle,String tvContent){
		SpannableString styledText = new SpannableString(tvTitle+tvContent);
		styledText.setSpan(new TextAppearanceSpan(this, R.style.order_layout_top_tv), 0, tvTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		v.setText(styledText, TextView.BufferType.SPANNABLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_phone:
			if (orderInfo != null) {
				Tools.toTel(orderInfo.getContactTel(), getApplicationContext());
			}
			break;
		// The title-bar back icon finishes without setting any result.
		case R.id.img_menu:
			finish();
			break;

		default:
			break;
		}
		
	}

}
