/*
 * Shows the signed-in user's name, phone and round portrait, and lets them change the password or
 * replace the portrait. A portrait change runs in a chain: a bottom dialog picks camera or album,
 * onActivityResult sends the picture to ClipActivity, and the clipped file is shown and uploaded
 * by getUpLoad. getUpLoadSuccess then registers the returned name through getNetWorkImage, and
 * getImageUpSuccess finishes the job. Protocol callbacks only store errorMessage and post a code
 * to handler. The handler shows the toasts, cleans up old files and saves to the database.
 * Pressing back returns the possibly updated UserInfo with SUCCESSIMAGE as the result code.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansabex.imagcache.ImageLoader;
import cn.lansabex.mode.UserInfo;
import cn.lansabex.protocols.ProtocolChangePwd;
import cn.lansabex.protocols.ProtocolImageUp;
import cn.lansabex.protocols.ProtocolUploadPhoto;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageMessage;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.PhotoTools;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.ChangePwdDialog;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.PersonalPhotoDialog;
import cn.lansabex.yrkj.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity implements View.OnClickListener,
		PersonalPhotoDialog.dialogListener, ChangePwdDialog.ChangePwdListener,
		ProtocolChangePwd.ProtocolChangePwdDelegate,
		ProtocolUploadPhoto.UploadPhotoDelegate, ProtocolImageUp.ProtocolImageUpDelegate {

	/**
	 * Bottom-anchored chooser whose listener callbacks are setPhotograph and setAlbums.
	 */
	private PersonalPhotoDialog dialog;
	/**
	 * Request codes that onActivityResult switches on; they must stay different from each other
	 * and from REQUEST_TAKE_PHOTO (0).
	 */
	private static final int PHOTOZOOM = 1; // 相册
	private static final int IMAGE_COMPLETE = 2; // 图像截取

	private String photoName;
	private String photoPath;
	/**
	 * loadImgPhoto holds the local portrait path found at startup, which is deleted once a new
	 * portrait is confirmed. newImgPhoto holds the clipped path waiting for that confirmation.
	 */
	private String loadImgPhoto = "";
	private String newImgPhoto = "";

	private ImageView imgPortrait;

	private ChangePwdDialog pwdDialog;

	private MyProgressDialog progressDialog;
	private UserInfo userInfo;
	/**
	 * Static, so the value is shared by all instances; it becomes the result code handed back on
	 * exit.
	 */
	private static int SUCCESSIMAGE = RESULT_CANCELED;
	/**
	 * Written by every failure callback just before message 0 is posted, so the handler toasts the
	 * latest error.
	 */
	private String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		dialoginit();
		findView();
	}

	private void findView() {
		// Reset on each creation so a success from an earlier visit is not reported again.
		SUCCESSIMAGE = RESULT_CANCELED;
		userInfo = (UserInfo) getIntent().getSerializableExtra("USERINFO");
		View btBack = findViewById(R.id.img_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);
		tvTitle.setText("个人资料");
		View btPortrait = findViewById(R.id.bt_portrait);
		imgPortrait = (ImageView) findViewById(R.id.img_portrait);
		TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
		TextView tvUserPhone = (TextView) findViewById(R.id.user_phone);
		Button btPassWd = (Button) findViewById(R.id.bt_passwd);
		ImageLoader loader = new ImageLoader(getApplicationContext());
		// Without a USERINFO extra the views keep their layout defaults and loadImgPhoto stays
		// empty.
		if (userInfo != null) {
			// Concatenating with "" turns a null field into the text "null".
			tvUserName.setText(userInfo.getUserName() + "");
			tvUserPhone.setText(userInfo.getPhone() + "");
			loadImgPhoto = userInfo.getImageOriPath();
			// A readable local copy is preferred; otherwise the portrait is fetched remotely by
			// its server-side image name.
			if (PictureUtil.isImage(userInfo.getImageOriPath())) {
				Log.e("图片存在", userInfo.getImageOriPath());
				imgPortrait.setImageBitmap(Tools.getRoundedCornerBitmap(PictureUtil
						.getSmallBitmap(userInfo.getImageOriPath())));
			} else {
				loader.DisplayImage("http://www.images.example:6001/image/"
						+ userInfo.getImagePath(), imgPortrait, false, true,
						false);
			}
		}
		btBack.setOnClickListener(this);
		btPassWd.setOnClickListener(this);
		btPortrait.setOnClickListener(this);
	}

	private void dialoginit() {
		progressDialog = MyProgressDialog.createDialog(this);
		dialog = new PersonalPhotoDialog(this);
		dialog.setDialogListener(this);
		// Gravity and animation are set on the dialog window here, once, before any show().
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		pwdDialog = new ChangePwdDialog(this);
		pwdDialog.setPwdDialogListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_portrait:
			dialog.show();
			break;
		case R.id.bt_passwd:
			pwdDialog.show();
			break;
		case R.id.img_menu:
			// Returns userInfo, which may carry new image paths, so the caller can refresh its own
			// copy.
			Intent data = new Intent();
			data.putExtra("USERINFO", userInfo);
			setResult(SUCCESSIMAGE, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setPhotograph() {
		// photoPath is kept for onActivityResult, which either clips it or deletes it if the user
		// cancels.
		photoName = Tools.getPhotoName();
		photoPath = PhotoTools.getInstance().takePhoto(this, photoName);
	}

	@Override
	public void setAlbums() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(openAlbumIntent, PHOTOZOOM);

	}

	// 点击确定按钮的点击事件
	@Override
	public void setChangePwd(String oldPwd, String newPwd) {
		// The progress dialog is closed only by handler messages 0 or 1.
		progressDialog.show();
		getNetWork(oldPwd, newPwd);
	}

	/**
	 * 修改密码通信
	 * 
	 * @param oldPwd
	 * @param newPwd
	 */
	private void getNetWork(String oldPwd, String newPwd) {
		ProtocolChangePwd pwd = new ProtocolChangePwd().setDelegate(this);
		pwd.setMAC("");
		pwd.setMarked(Tools.getInstance().getUserId());

		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "100003");
			json.put("identity_type", "02");
			json.put("identity_id", Tools.getInstance().getUserId());
			// Both passwords go into the JSON only as lowercased Tools.Md5 output, never as typed
			// text.
			json.put("ori_pin", Tools.Md5(oldPwd).toLowerCase());
			json.put("new_pin", Tools.Md5(newPwd).toLowerCase());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		pwd.setJsonToStr(json.toString());
		new HttpsNetWork().send(pwd, 1);
	}

	/**
	 * First upload step: it sends the file bytes with the local path as image_name, and the reply
	 * comes to getUpLoadSuccess or getUpLoadFailed.
	 */
	private void getUpLoad(String temppath) {
		ProtocolUploadPhoto uploadPhoto = new ProtocolUploadPhoto()
				.setDelegate(this);

		ImageMessage imageMessage = ImageMessage.initialize();

		byte[] bitImage = PictureUtil.bitmapTobyte(temppath);

		imageMessage.setRequestFlag(Tools.getInstance().getUserId());
		imageMessage.setNormalImage(bitImage);

		JSONObject object = new JSONObject();
		try {
			object.put("image_type", "1001");
			object.put("image_name", temppath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageMessage.setObject(object);

		uploadPhoto.setImage(imageMessage);
		new HttpsNetWork().send(uploadPhoto, 4);
	}

	/**
	 * Second step: it links the uploaded image name to the user id, and the reply comes to
	 * getImageUpSuccess or getImageUpFailed.
	 */
	private void getNetWorkImage(String imageName) {
		ProtocolImageUp imageUp = new ProtocolImageUp().setDelegate(this);
		imageUp.setMAC("");
		imageUp.setMarked(Tools.getInstance().getUserId());

		JSONObject json = Tools.getJson();
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("image_name", imageName);
			jsonArray.put(object);
			json.put("identity_id", Tools.getInstance().getUserId());
			json.put("messageid", "400001");
			json.put("image_type", "01");
			json.put("image_list", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		imageUp.setJsonToStr(json.toString());
		new HttpsNetWork().send(imageUp, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// On cancel or failure only the camera case needs cleanup, because a temp file was already
		// created at photoPath; an album cancel leaves nothing behind.
		if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				PictureUtil.deleteTempFile(getApplicationContext(), photoPath);
				break;
			}
			return;
		}
		switch (requestCode) {
		// The camera has already written to photoPath, so that path goes straight to the clip
		// screen.
		case REQUEST_TAKE_PHOTO: {
			Intent intent2 = new Intent(this, ClipActivity.class);
			intent2.putExtra("path", photoPath);
			startActivityForResult(intent2, IMAGE_COMPLETE);
			break;
		}
		case PHOTOZOOM: {
			if (intent != null) {
				Uri uri = intent.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Converts the content URI to a file path through the DATA column; path stays null
				// if the cursor is null, has no rows or lacks the column.
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				// Without a file path the clip screen says the picture failed to load.
				String path = null;
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
					cursor.close();
				}
				Intent intent2 = new Intent(this, ClipActivity.class);
				intent2.putExtra("path", path);
				// Marks the picture as coming from the album rather than the camera.
				intent2.putExtra("albums", 1);
				startActivityForResult(intent2, IMAGE_COMPLETE);
			}
			break;
		}
		case IMAGE_COMPLETE: {
			// The clip screen returns the cropped file path; a null path means nothing changes.
			String temppath = intent.getStringExtra("path");
			if (temppath != null) {
				newImgPhoto = temppath;
				PictureUtil.galleryAddPic(this, temppath);
				imgPortrait.setImageBitmap(Tools.getRoundedCornerBitmap(PictureUtil
						.getSmallBitmap(temppath)));
				// The portrait is shown before the upload, and the stored path only changes once
				// the server confirms it.
				getUpLoad(temppath);
			}

			break;
		}
		}
	}

	/**
	 * onActivityResult treats request code 0 as the camera result.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;

	/**
	 * Built during field setup, so it runs its messages on the activity's main thread. Code 0
	 * toasts errorMessage, code 1 reports a password change and code 2 commits a confirmed
	 * portrait.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);

			}
				break;
			case 1: {
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), "密码修改成功！");
			}
				break;
			case 2: {
				// From now on, back returns RESULT_OK so the caller knows the portrait changed.
				SUCCESSIMAGE = RESULT_OK;
				// The old local file is deleted only after the server confirms the new one, so a
				// failed upload keeps it.
				if (PictureUtil.isImage(loadImgPhoto)) {
					PictureUtil.deleteTempFile(getApplicationContext(),
							loadImgPhoto);
				}
				userInfo.setImageOriPath(newImgPhoto);
				// Saves the updated userInfo, keyed by its user id, so the new local path survives
				// a restart.
				SQLTools.getInstance().updataObject(userInfo,
						userInfo.getUserId(),
						SQLTools.getInstance().getDB());
			}
				break;

			}
		};
	};

	@Override
	public void getChangePwdSuccess() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getChangePwdFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void getUpLoadSuccess(String imageName, String oriPath,String imageType) {
		// The server-side name is stored now; the local path and database change only after
		// getImageUpSuccess.
		userInfo.setImagePath(imageName);
		getNetWorkImage(imageName);
	}

	@Override
	public void getUpLoadFailed(String errorMessage) {
		// Upload failures share message 0 with the password and registration failures.
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void getImageUpSuccess() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void getImageUpFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}
}
