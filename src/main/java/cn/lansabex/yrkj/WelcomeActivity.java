/*
 * Runs the splash screen: it reads the installed version name, asks the server for the latest
 * version record, then either offers an update or moves on. The ProtocolUpData callbacks store
 * their result in a field and post to the handler. The handler compares versions and either gives
 * the download URL and details to UpdataManager or opens the login or main screen, chosen by
 * whether Tools holds a user id. UpdataManager reports back through getFailed and getNextDown,
 * where an is_must of 1 closes the app and anything else leads to the same login-or-main choice.
 */
package cn.lansabex.yrkj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.lansabex.mode.UpDataInfo;
import cn.lansabex.protocols.ProtocolUpData;
import cn.lansabex.protocols.ProtocolUpData.ProtocolUpDataDelegate;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.tools.UpdataDialog;
import cn.lansabex.tools.UpdataManager;
import cn.lansabex.tools.UpdataManager.UpDataLinListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements ProtocolUpDataDelegate, UpDataLinListener {

	private String errorMessage;
	private String versionName;
	private UpDataInfo dataInfo;
	private UpdataManager updataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The manager reports back to this activity through UpDataLinListener, so it is set up
		// before the request whose answer may reach it.
		updataManager = new UpdataManager(this).setOnUpDataListener(this);
		PackageManager packageManager = getPackageManager();

		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// The handler compares this installed version name with the soft_ver from the server.
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		findView();
		// The request goes out only after the layout is set and the version name has been read.
		getNetWork();
	}

	private void getNetWork() {
		ProtocolUpData upData = new ProtocolUpData().setDelegate(this);
		upData.setMarked("");
		upData.setMAC("");
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "400005");
			json.put("token_str", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		upData.setJsonToStr(json.toString());
		HttpsNetWork.getInstance().send(upData, 1);
	}

	private void findView() {
		View imgBottom = findViewById(R.id.img_bottom);
		View imgTop = findViewById(R.id.img_top);
		ImageTools.setImageView(getApplicationContext(), 750, 773, imgTop, R.drawable.ico_welcome_logo);
		ImageTools.setImageView(getApplicationContext(), 489, 322, imgBottom, R.drawable.ico_welcome_bottom);
	}

	@Override
	public void getUpDataSuccess(UpDataInfo dataInfo) {
		this.dataInfo = dataInfo;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getUpDataFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Without the version check the app closes; opening it again checks again.
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				finish();
				break;
			case 1:
				// No version record (an empty one) means no update is offered.
				if (dataInfo != null && compareVersion(versionName, dataInfo.getSoft_ver()) < 0) {
					if (dataInfo.getDown_url().contains("http")) {
						updataManager.setApkUrl(dataInfo.getDown_url());
					} else {
						updataManager.setApkUrl("http://" + dataInfo.getDown_url());
					}
					updataManager.setUpMessage(dataInfo.getVer_desc(), dataInfo.getSoft_ver(), dataInfo.getIs_must());
					updataManager.checkUpdateInfo();
				} else {
					// An empty stored user id leads to the login screen; any other id goes
					// straight to the main screen.
					if ("".equals(Tools.getInstance().getUserId())) {
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Compares dotted version names part by part, numeric parts as numbers, so "1.10" is newer than
	 * "1.9". A missing part counts as 0.
	 */
	private static int compareVersion(String installed, String offered) {
		String[] a = installed.split("\\.");
		String[] b = offered.split("\\.");
		// Runs to the longer array's length, e.g. "1.2" against "1.2.1" compares 0 with 1 at the
		// third part and returns a negative value.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i] : "0";
			String y = i < b.length ? b[i] : "0";
			// Long.compareTo gives -1, 0 or 1, e.g. 9 against 10 gives -1; if either part is not
			// all digits, the String.compareTo difference is returned instead, so callers may rely
			// only on the sign.
			int ver = x.matches("\\d+") && y.matches("\\d+") ? Long.valueOf(x).compareTo(Long.valueOf(y))
					: x.compareTo(y);
			if (ver != 0) {
				return ver;
			}
		}
		return 0;
	}

	@Override
	public void getFailed() {

		// With no version record stored, this callback does nothing and the splash screen stays
		// open.
		if (dataInfo != null) {
			// An is_must of 1 marks a required update, so declining or failing it closes the app
			// after a toast.
			if (dataInfo.getIs_must() == 1) {
				MyToast.ShowMyToast(getApplicationContext(), "版本为必要更新，无法进入应用！请下载并更新应用！");
				finish();
			} else {
				if ("".equals(Tools.getInstance().getUserId())) {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super keeps Back from closing the splash screen
			// while the check and update dialogs are pending.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void getNextDown(UpdataDialog dialog) {
		// On both paths the dialog is dismissed before the activity finishes or opens the next
		// screen.
		if (dataInfo != null && dataInfo.getIs_must() == 1) {
			dialog.dismiss();
			finish();
		} else {
			dialog.dismiss();
			if ("".equals(Tools.getInstance().getUserId())) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
		}

	}

}
