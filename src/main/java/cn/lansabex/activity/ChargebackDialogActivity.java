/*
 * Dialog-style screen that sends a return request for the order passed in under ORDERINFO. The
 * reason is picked from three radio options, and the third takes free text. onCheckedChanged keeps
 * content in step with the checked option and enables the text box only for the third option. OK
 * sends content through ProtocolOrderOperation with messageid 200015. The delegate callbacks store
 * a message and post to handler, which closes the progress dialog, shows a toast and finishes;
 * success also sets the order refresh flag in Tools. Cancel reopens MapDialogActivity with the
 * same order and TOPPAD value.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.lansabex.mode.OrderInfo;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.yrkj.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * @ClassName: ChargebackDialogActivity.java
 * @Package cn.lansabex.activity
 * @Description: 处理订单退单操作
 * 
 */
public class ChargebackDialogActivity extends Activity implements
		View.OnClickListener, ProtocolOrderOperation.ProtocolOrderOperationDelegate,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * True from findView until onDestroy. It is static, so one value is shared by all instances.
	 */
	public static boolean isShow = false;
	private OrderInfo orderInfo;// 接收标准订单信息
	private MyProgressDialog progressDialog;
	private EditText etContent;
	private RadioButton radio0, radio1, radio2;// 选择项
	private String content = ""; // 退单原因
	/**
	 * Read from the launching intent only so it can be handed back to MapDialogActivity on cancel.
	 */
	private int toppad = 0;
	/**
	 * Written by the delegate callbacks before they post to handler, and shown as the toast text
	 * in both outcomes.
	 */
	private String errorMessage;

	/*
	 * msgType 0.提示错误信息 1.处理成功
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				ChargebackDialogActivity.this.finish();
				break;
			case 1:
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				// Success flags the order list for refresh; failure does not.
				Tools.getInstance().setRefreshOrder(true);
				ChargebackDialogActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chargeback);
		// 全屏重写
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		findView();
	}

	// 解析控件
	private void findView() {
		isShow = true;
		progressDialog = MyProgressDialog.createDialog(this);

		Intent intent = getIntent();
		orderInfo = intent.getParcelableExtra("ORDERINFO");
		toppad = intent.getIntExtra("TOPPAD", 0);

		etContent = (EditText) findViewById(R.id.et_charge_content);

		View btOk = findViewById(R.id.bt_ok);
		View btCancel = findViewById(R.id.bt_cancel);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);

		// 退单原因监听设置
		radioGroup.setOnCheckedChangeListener(this);
		// 设置鼠标事件
		btCancel.setOnClickListener(this);
		btOk.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen resets the reason to the first option
		// and clears typed text. content is set directly because setChecked fires no change event
		// when radio0 is already checked.
		content = radio0.getText().toString();
		radio0.setChecked(true);

		etContent.setHint("其他原因...");
		etContent.setHintTextColor(Color.parseColor("#b5b5b5"));
		etContent.setText("");
		// The text box stays disabled until the third option is checked.
		etContent.setEnabled(false);
	}

	// 发送确认信息
	private void getNetWorkOperatingOrder(String chargeBack) {
		progressDialog.show();
		// 创建请求
		ProtocolOrderOperation operation = new ProtocolOrderOperation()
				.setDelegate(this);
		operation.setMAC("");
		operation.setMarked(Tools.getInstance().getUserId());

		// The body holds a fixed messageid, the order number, the user id as identity_id and the
		// reason. A JSONException is only printed, and the request is still sent with whatever
		// fields were put before it.
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "200015");
			json.put("order_no", orderInfo.getOrderNo());
			json.put("identity_id", Tools.getInstance().getUserId());
			json.put("information_desc", chargeBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		operation.setJsonToStr(json.toString());
		// 发送
		HttpsNetWork.getInstance().send(operation, 1);
	}

	// 用户结束页面
	protected void onDestroy() {
		super.onDestroy();
		isShow = false;
	}

	// 点击事件的处理
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:

			// Typing does not update content, so with the third reason checked the typed text is
			// read here. Empty typed text blocks the request.
			if (radio2.isChecked()) {
				if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
					MyToast.ShowMyToast(getApplicationContext(), "请输入其他原因！");
					return;
				} else {
					content = etContent.getText().toString().trim();
				}
			}

			getNetWorkOperatingOrder(content);
			break;

		case R.id.bt_cancel:
			// Cancel goes back to MapDialogActivity with the same order and TOPPAD instead of just
			// closing.
			Intent intent = new Intent();
			intent.setClass(this, MapDialogActivity.class);
			intent.putExtra("TOPPAD", toppad);
			intent.putExtra("ORDERINFO", orderInfo);
			startActivity(intent);
			this.finish();
			break;
		}
	}

	// 操作订单成功
	public void getOrderOperationSuccess() {
		errorMessage = "退单成功！";
		handler.sendEmptyMessage(1);
	}

	// 操作订单失败
	public void getOrderOperationFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	// 退单原因监听事件
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Whether the box is enabled follows the checked option, and the darker hint colour marks
		// it as active.
		if (checkedId == radio2.getId()) {
			etContent.setEnabled(true);
			etContent.setHintTextColor(Color.parseColor("#9f9e9e"));
		} else {
			etContent.setEnabled(false);
			etContent.setHintTextColor(Color.parseColor("#b5b5b5"));
		}

		if (checkedId == radio0.getId()) {
			content = radio0.getText().toString().trim();
		} else if (checkedId == radio1.getId()) {
			content = radio1.getText().toString().trim();
		} else if (checkedId == radio2.getId()) {
			// This takes the text as it is at the moment of selection. onClick reads it again.
			content = etContent.getText().toString().trim();
		}

	}
}
