/*
 * Shows the login screen, sends the entered user name and hashed password to the server, and on
 * success saves the user and opens the main screen. onCreate lays out the views and fills in the
 * stored user name, and a tap on the login button starts a ProtocolLogin request through
 * HttpsNetWork. The protocol answers through getLoginSuccess or getLoginFailed, which store the
 * result in a field and post a message to the handler. The handler closes the progress dialog and
 * then shows the error or acts on the user.
 */
package cn.lansabex.yrkj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.lansabex.mode.UserInfo;
import cn.lansabex.protocols.ProtocolLogin;
import cn.lansabex.protocols.ProtocolLogin.ProtocolLoginDelegate;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener, ProtocolLoginDelegate {

	private MyProgressDialog progressDialog;
	private EditText etUserName;
	private EditText etUserPwd;
	/**
	 * Written by getLoginSuccess before it sends message 1, so the handler reads the value that
	 * came with that message; errorMessage below works the same way for message 0.
	 */
	private UserInfo userInfo;
	private String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findView();
	}

	// 初始化组件
	private void findView() {
		progressDialog = MyProgressDialog.createDialog(this);
		View imgTXT = findViewById(R.id.img_toptxt);
		View imgBottom = findViewById(R.id.img_bottom);
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etUserPwd = (EditText) findViewById(R.id.et_user_pwd);
		View btLogin = findViewById(R.id.bt_login);
		ImageTools.setTvDrawable(getApplicationContext(), 51, 54, etUserName, R.drawable.ico_login_user_name, 1);
		ImageTools.setTvDrawable(getApplicationContext(), 51, 56, etUserPwd, R.drawable.ico_login_user_pawd, 1);

		ImageTools.setImageView(getApplicationContext(), 527, 342, imgTXT, R.drawable.ico_login_text);
		ImageTools.setImageView(getApplicationContext(), 750, 273, imgBottom, R.drawable.ico_login_bottom);
		String userName = Tools.getInstance().getUserName();
		// Only a non-empty stored name is filled in, and the cursor is moved to its end so typing
		// continues after it.
		if (!"".equals(userName)) {
			etUserName.setText(userName);
			etUserName.setSelection(etUserName.getText().length());
		}
		btLogin.setOnClickListener(this);
	}

	private void getNetWorkLogin() {
		ProtocolLogin protocolLogin = new ProtocolLogin().setDelegate(this);
		protocolLogin.setMAC("");
		protocolLogin.setMarked("");
		// A JSONException is only printed, and the request is still sent with whatever fields were
		// added before it.
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "100001");
			// 登录方式标识
			json.put("identity_type", "02");
			// 用户类型
			json.put("user_type", "20");
			// 用户标识
			json.put("identity_value", etUserName.getText().toString().trim());
			/** 用户登录密码 */
			json.put("pin", Tools.Md5(etUserPwd.getText().toString().trim()).toLowerCase());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocolLogin.setJsonToStr(json.toString());
		HttpsNetWork.getInstance().send(protocolLogin, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 登录 */
		case R.id.bt_login:
			// The emptiness check uses the untrimmed text, so a field holding only spaces passes
			// here but is sent as an empty string after trim.
			if (!TextUtils.isEmpty(etUserName.getText().toString()) && !TextUtils.isEmpty(etUserPwd.getText().toString())) {
				progressDialog.show();
				// Every attempt stores a fresh random UUID in Tools before the request is built.
				UUID uuid = UUID.randomUUID();
				Tools.getInstance().setUUID(uuid.toString());
				getNetWorkLogin();
			} else {
				MyToast.ShowMyToast(getApplicationContext(), "用户名，密码不能为空！");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void getLoginSuccess(UserInfo userInfo) {
		this.userInfo = userInfo;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getLoginFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created with the activity on the main thread, so results reach the UI thread whichever
	 * thread calls the delegate methods; what 0 is failure and 1 is success.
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
				// A null user from a success callback closes the dialog but leaves the login
				// screen open.
				if (userInfo != null) {
					Log.e("id", userInfo.getUserId() + "");
					Tools.getInstance().setUserInfo(userInfo.getUserId(), etUserName.getText().toString().trim(), userInfo.getWorkFlag());
					// The user row is updated when one exists for the id just stored by
					// setUserInfo and inserted otherwise, so repeated logins don't add a second
					// row.
					if (SQLTools.getInstance().isPresence(UserInfo.class, Tools.getInstance().getUserId(), SQLTools.getInstance().getDB()))
						SQLTools.getInstance().updataObject(userInfo, userInfo.getUserId(), SQLTools.getInstance().getDB());
					else
						SQLTools.getInstance().insertObject(userInfo, userInfo.getUserId(), SQLTools.getInstance().getDB());
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the login screen, so Back from the main screen does not
					// return to it.
					finish();
				}

				break;
			default:
				break;
			}
		}

	};

}
