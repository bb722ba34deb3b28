/*
 * Records the services done on an order and submits them with photos. findView reads the order, a
 * photo list and a description from the starting intent. The check boxes fill serviceId, and the
 * second radio button asks for two extra camera shots kept in imgMap. The OK button uploads every
 * photo on a background thread and tracks unanswered ones in upImg. Each upload callback files the
 * returned name into imgNames or userImgNames and posts to the handler, which sends the order
 * request once none remain; failures and the final success also pass through the handler, so the
 * dialog and toasts are handled on the main thread.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.protocols.ProtocolUploadPhoto;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageMessage;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.PhotoTools;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.yrkj.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRecordActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		ProtocolUploadPhoto.UploadPhotoDelegate,
		ProtocolOrderOperation.ProtocolOrderOperationDelegate,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes for startActivityForResult. The two capture codes bring back a new shot, and
	 * the two look codes come back from PassportActivity and drop the shown shot.
	 */
	private static final int REQUEST_TAKE_PHOTO_BX = 0;
	private static final int REQUEST_TAKE_PHOTO_XSZ = 1;
	private static final int LOOK_PHOTO_BX = 3;
	private static final int LOOK_PHOTO_XSZ = 4;
	private MyProgressDialog progressDialog;
	private String errorMessage;
	private ImageView imgBx;
	private ImageView imgCdt;
	private RadioButton rb0;
	private RadioButton rb1;
	private PictureUtil pictureUtil;
	private View layoutCamera;
	/**
	 * Set by takePhoto before the camera opens and read back in onActivityResult. It is an empty
	 * string if the photo file could not be made.
	 */
	private String photoPath;
	private String photoName;
	/**
	 * Camera shots for this screen: key 0 for the img_bx slot and key 1 for the credentials slot.
	 * A missing key means that slot has no photo yet.
	 */
	private HashMap<Integer, ImagePhotos> imgMap = new HashMap<Integer, ImagePhotos>();
	// 存储没有回调的上传文件
	private Map<String, ImagePhotos> upImg = new ConcurrentHashMap<String, ImagePhotos>();
	private String informationdesc;
	/**
	 * Cleared once the two camera shots have been appended to imagePhotos, so a second OK press
	 * does not append them again.
	 */
	private boolean isAddImg = true;
	/**
	 * True until the first full upload pass. After that, OK only resends what is still in upImg or
	 * resubmits the order.
	 */
	private boolean isImgMap = true;
	/**
	 * Server names of uploaded photos. Type 1003 shots go to userImgNames and all others go here,
	 * and the two lists become image_list and user_image_list.
	 */
	private ArrayList<String> imgNames = new ArrayList<String>();
	private ArrayList<String> userImgNames = new ArrayList<String>();
	private OrderInfo orderInfo;
	private ArrayList<ImagePhotos> list;
	/**
	 * Every photo to upload: the intent's list, plus the two camera shots when rb1 is chosen.
	 */
	private ArrayList<ImagePhotos> imagePhotos = new ArrayList<ImagePhotos>();
	// 服务记录id
	private ArrayList<String> serviceId = new ArrayList<String>();
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// errorMessage is a shared field written by the failure callbacks and read only when
			// message 0 is handled here.
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				MyToast.ShowMyToast(getApplicationContext(), errorMessage);
				break;
			case 1:
				// Submits only after the last outstanding upload has reported back: arg1 is the
				// number still pending when this one was answered. For example, with three photos
				// the first two successes do nothing here.
				if (msg.arg1 == 0) {
					getNetWork(imgNames, userImgNames);
				}
				break;
			// The order request succeeded: set the refresh flags in Tools and call finishPayAct.
			case 2:
				progressDialog.cancel();
				// 修改订单状态
				Tools.getInstance().setRefreshOrder(true);
				Tools.getInstance().setOrderResume(true);
				Tools.finishPayAct();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_record);
		Tools.addAct(this);
		findView();
	}

	/**
	 * Resets all per-screen state, reads the extras and wires the listeners. The intent must carry
	 * PHOTOLIST and ORDERINFO, because addAll and getOrderType are called on them without a null
	 * check.
	 */
	private void findView() {
		upImg.clear();
		imagePhotos.clear();
		imgNames.clear();
		imgMap.clear();
		userImgNames.clear();
		serviceId.clear();
		pictureUtil = new PictureUtil();
		progressDialog = MyProgressDialog.createDialog(this);
		View btBack = findViewById(R.id.img_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("服务记录");
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);

		Intent intent = getIntent();
		orderInfo = intent.getParcelableExtra("ORDERINFO");
		list = intent.getParcelableArrayListExtra("PHOTOLIST");
		informationdesc = intent.getStringExtra("INFORMATIONDESC");
		imagePhotos.addAll(list);

		TextView tvTypeDesc = (TextView) findViewById(R.id.tv_type_desc);
		View type06 = findViewById(R.id.type_06);
		View type05 = findViewById(R.id.type_05);
		View btOK = findViewById(R.id.bt_ok);

		int paddingHeight = ImageTools.setPaddingHeight(8);
		View type1 = findViewById(R.id.tv_type_title1);
		View type2 = findViewById(R.id.tv_type_title2);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		rb0 = (RadioButton) findViewById(R.id.radio0);
		rb1 = (RadioButton) findViewById(R.id.radio1);

		CheckBox cbDd = (CheckBox) findViewById(R.id.cb_dd);
		CheckBox cbDz = (CheckBox) findViewById(R.id.cb_dz);
		CheckBox cbHt = (CheckBox) findViewById(R.id.cb_ht);
		CheckBox cbKj = (CheckBox) findViewById(R.id.cb_kj);
		CheckBox cbSy = (CheckBox) findViewById(R.id.cb_sy);
		CheckBox cbTc = (CheckBox) findViewById(R.id.cb_tc);
		CheckBox cbXx = (CheckBox) findViewById(R.id.cb_xx);

		layoutCamera = findViewById(R.id.layout_record_camera);
		imgBx = (ImageView) findViewById(R.id.img_bx);
		imgCdt = (ImageView) findViewById(R.id.img_credentials);

		ImageTools.setImageView(getApplicationContext(), 141, 140, imgBx,
				R.drawable.ico_camera);
		ImageTools.setImageView(getApplicationContext(), 141, 140, imgCdt,
				R.drawable.ico_camera);
		type1.setPadding(0, paddingHeight, 0, 0);
		type2.setPadding(0, paddingHeight, 0, 0);
		// Only order types 06 and 05 switch sections. Any other type leaves both sections as the
		// layout sets them and the description text unchanged.
		if ("06".equals(orderInfo.getOrderType())) {
			tvTypeDesc.setText("故障救援");
			type06.setVisibility(View.VISIBLE);
			type05.setVisibility(View.GONE);
		} else if ("05".equals(orderInfo.getOrderType())) {
			tvTypeDesc.setText("事故救援");
			type06.setVisibility(View.GONE);
			type05.setVisibility(View.VISIBLE);
		}
		radioGroup.setOnCheckedChangeListener(this);
		imgBx.setOnClickListener(this);
		imgCdt.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btOK.setOnClickListener(this);

		cbDd.setOnCheckedChangeListener(this);
		cbDz.setOnCheckedChangeListener(this);
		cbHt.setOnCheckedChangeListener(this);
		cbKj.setOnCheckedChangeListener(this);
		cbSy.setOnCheckedChangeListener(this);
		cbTc.setOnCheckedChangeListener(this);
		cbXx.setOnCheckedChangeListener(this);

	}

	/**
	 * Sends one photo: the bytes of its image file, the user id as request flag, and JSON with
	 * image_type and image_name. A photo with no type is sent as 1002, so its name lands in
	 * imgNames, while the camera shots carry 1003. image_name is the local path.
	 */
	private void getUpLoad(ImagePhotos photos) {
		// 文件上传
		ProtocolUploadPhoto uploadPhoto = new ProtocolUploadPhoto()
				.setDelegate(this);
		ImageMessage imageMessage = ImageMessage.initialize();
		byte[] bitImage = PictureUtil.bitmapTobyte(photos.getImagePath());
		imageMessage.setRequestFlag(Tools.getInstance().getUserId());
		imageMessage.setNormalImage(bitImage);
		JSONObject object = new JSONObject();
		try {
			if (TextUtils.isEmpty(photos.getImageType())) {
				object.put("image_type", "1002");
			} else {
				object.put("image_type", photos.getImageType());
			}
			object.put("image_name", photos.getImagePath());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageMessage.setObject(object);
		uploadPhoto.setImage(imageMessage);
		HttpsNetWork.getInstance().send(uploadPhoto, 4);
	}

	/**
	 * Builds the order request with messageid 200017 from the order number, the user id, the
	 * optional description, the uploaded names as image_list and the checked service codes as
	 * service_list. With rb1 checked, picc_flag is 0 and userImg goes in user_image_list;
	 * otherwise picc_flag is 1. A JSONException is only printed, and the request is still sent
	 * with the fields set so far.
	 */
	private void getNetWork(ArrayList<String> imgNames,
			ArrayList<String> userImg) {
		ProtocolOrderOperation operation = new ProtocolOrderOperation()
				.setDelegate(this);
		operation.setMAC("");
		operation.setMarked(Tools.getInstance().getUserId());
		JSONObject json = Tools.getJson();
		try {
			JSONArray array = new JSONArray();
			for (String s : imgNames) {
				JSONObject object = new JSONObject();
				object.put("image_name", s);
				array.put(object);
			}

			json.put("messageid", "200017");
			json.put("order_no", orderInfo.getOrderNo());
			json.put("identity_id", Tools.getInstance().getUserId());
			if (!TextUtils.isEmpty(informationdesc)) {
				json.put("information_desc", informationdesc);
			}

			json.put("image_list", array);
			if (rb1.isChecked()) {
				json.put("picc_flag", "0");
				JSONArray userService = new JSONArray();
				for (String s : userImg) {
					JSONObject userObject = new JSONObject();
					userObject.put("image_name", s);
					userService.put(userObject);
				}
				json.put("user_image_list", userService);
			} else {
				json.put("picc_flag", "1");
			}
			// service_list is left out when nothing is checked, although onClick already refuses
			// to send in that case.
			if (serviceId.size() > 0) {
				JSONArray serviceList = new JSONArray();
				for (String s : serviceId) {
					JSONObject serviceObject = new JSONObject();
					serviceObject.put("service_id", s);
					serviceList.put(serviceObject);
				}
				json.put("service_list", serviceList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		operation.setJsonToStr(json.toString());
		HttpsNetWork.getInstance().send(operation, 1);
	}

	/**
	 * 照相
	 * */
	public String takePhoto(String phtotName, int TAKE_TYPE) {
		// Starts the camera writing to a file named from phtotName and returns that file's
		// absolute path. If PhotoTools throws IOException, the camera is not started and an empty
		// string is returned.
		String mCurrentPhotoPath = "";
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 调用系统相机
		try {
			File f = PhotoTools.getInstance().getPhotoFile(phtotName);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			startActivityForResult(takePictureIntent, TAKE_TYPE);
			mCurrentPhotoPath = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mCurrentPhotoPath;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box adds its own fixed service code when checked and removes it when unchecked.
		// serviceId therefore holds the checked codes in the order they were checked.
		switch (buttonView.getId()) {
		case R.id.cb_dd:
			if (isChecked) {
				serviceId.add("000001");
			} else {
				serviceId.remove("000001");
			}
			break;
		case R.id.cb_ht:
			if (isChecked) {
				serviceId.add("000002");
			} else {
				serviceId.remove("000002");
			}
			break;
		case R.id.cb_sy:
			if (isChecked) {
				serviceId.add("000003");
			} else {
				serviceId.remove("000003");
			}
			break;
		case R.id.cb_xx:
			if (isChecked) {
				serviceId.add("000004");
			} else {
				serviceId.remove("000004");
			}
			break;
		case R.id.cb_dz:
			if (isChecked) {
				serviceId.add("000005");
			} else {
				serviceId.remove("000005");
			}
			break;
		case R.id.cb_tc:
			if (isChecked) {
				serviceId.add("000006");
			} else {
				serviceId.remove("000006");
			}
			break;
		case R.id.cb_kj:
			if (isChecked) {
				serviceId.add("000007");
			} else {
				serviceId.remove("000007");
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The camera section shows only for rb1. The OK checks and getNetWork also read rb1
		// directly.
		if (checkedId == rb1.getId()) {
			layoutCamera.setVisibility(View.VISIBLE);
		} else {

			layoutCamera.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bx:
			// A tap on a filled slot opens the viewer, and a tap on an empty slot opens the
			// camera. The file is named after the order number; for example, order 123 gives
			// 123_bx.
			if (imgMap.containsKey(0) && null != imgMap.get(0)) {
				// 照片查看
				Intent intent = new Intent(this, PassportActivity.class);
				intent.putExtra("IMAGEPHOTOS", imgMap.get(0));
				startActivityForResult(intent, LOOK_PHOTO_BX);
			} else {
				String name = "";
				if (orderInfo != null) {
					name = orderInfo.getOrderNo();
				}
				photoName = name + "_bx";
				photoPath = takePhoto(photoName, REQUEST_TAKE_PHOTO_BX);
			}
			break;
		case R.id.bt_ok:
			// Nothing is sent until at least one service is checked.
			if (serviceId.size() == 0) {
				MyToast.ShowMyToast(getApplicationContext(), "请选择服务记录！");
				return;
			}
			// Both camera shots are required only with rb1. The block returns before clearing
			// isAddImg when a shot is missing, so it is retried on the next press.
			if (isAddImg && rb1.isChecked()) {
				if (!imgMap.containsKey(0)) {
					MyToast.ShowMyToast(getApplicationContext(), "请添加保险卡照片！");
					return;
				}
				if (!imgMap.containsKey(1)) {
					MyToast.ShowMyToast(getApplicationContext(), "请添加行驶证照片！");
					return;
				}
				imagePhotos.add(imgMap.get(0));
				imagePhotos.add(imgMap.get(1));
				// Also pending, so that a press after a first pass still uploads them.
				upImg.put(imgMap.get(0).getImagePath(), imgMap.get(0));
				upImg.put(imgMap.get(1).getImagePath(), imgMap.get(1));
				isAddImg = false;
			}

			// onClick already runs on the main thread, so the dialog shows at once; the uploads
			// below run on a new thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.show();
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Every photo is recorded in upImg, keyed by path, before any upload starts, so
					// upImg only empties once all of them have been answered.
					if (isImgMap && imagePhotos.size() > 0) {
						for (int i = 0; i < imagePhotos.size(); i++) {
							upImg.put(imagePhotos.get(i).getImagePath(),
									imagePhotos.get(i));
						}
						for (int i = 0; i < imagePhotos.size(); i++) {
							getUpLoad(imagePhotos.get(i));
						}
						isImgMap = false;
					} else {
						
						// Later presses resend every photo still unanswered, such as one whose
						// upload failed, because getUpLoadFailed leaves its entry in upImg.
						if (upImg.size() > 0) {
							Set<Map.Entry<String, ImagePhotos>> set = upImg.entrySet();
							Iterator<Map.Entry<String, ImagePhotos>> it = set.iterator();
							while (it.hasNext()) {
								Map.Entry<String, ImagePhotos> me = it.next();
								String key = me.getKey();
								Log.e("key", key);
								getUpLoad(me.getValue());
							}
						} else if (imgNames.size() + userImgNames.size() == imagePhotos
								.size()) {
							// Everything has been answered, so the order is resubmitted without
							// uploading. With no photos at all, the counts are 0 and 0 and the
							// first press submits at once. With three uploaded photos and a failed
							// order request, 3 + 0 equals 3 and the order is resent.
							getNetWork(imgNames, userImgNames);
						}
					}
				}
			}).start();

			break;
		case R.id.img_menu:
			finish();
			break;
		case R.id.img_credentials:
			// Same as the img_bx slot, but for key 1, LOOK_PHOTO_XSZ and the _xsz file suffix.
			if (imgMap.containsKey(1) && null != imgMap.get(1)) {
				// 照片查看
				Intent intent = new Intent(this, PassportActivity.class);
				intent.putExtra("IMAGEPHOTOS", imgMap.get(1));
				startActivityForResult(intent, LOOK_PHOTO_XSZ);
			} else {
				String name = "";
				if (orderInfo != null) {
					name = orderInfo.getOrderNo();
				}
				photoName = name + "_xsz";
				photoPath = takePhoto(photoName, REQUEST_TAKE_PHOTO_XSZ);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pictureUtil.clearMemoryCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or viewer returns something other than RESULT_OK, so the slot keeps
		// its state.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO_BX:
				// Shows a thumbnail and stores the shot in slot 0 with type 1003 and the name
				// photoName plus .jpg, for example 123_bx.jpg.
				pictureUtil.DisplayMinSmallBitmap(photoPath, imgBx, false);
				ImagePhotos photos = new ImagePhotos();
				photos.setImagePath(photoPath);
				photos.setImageName(photoName + ".jpg");
				photos.setImageType("1003");
				imgMap.put(0, photos);
				PictureUtil.galleryAddPic(getApplicationContext(), photoPath);
				break;
			case REQUEST_TAKE_PHOTO_XSZ:
				pictureUtil.DisplayMinSmallBitmap(photoPath, imgCdt, false);
				ImagePhotos photos1 = new ImagePhotos();
				photos1.setImagePath(photoPath);
				photos1.setImageName(photoName + ".jpg");
				photos1.setImageType("1003");
				imgMap.put(1, photos1);
				PictureUtil.galleryAddPic(getApplicationContext(), photoPath);
				break;
			case LOOK_PHOTO_BX:
				// The viewer returned OK, so the shot is dropped and the camera icon restored; the
				// next tap takes a new shot. A shot already appended to imagePhotos by an earlier
				// OK press stays in that list.
				imgMap.remove(0);
				imgBx.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_camera));
				break;
			case LOOK_PHOTO_XSZ:
				imgMap.remove(1);
				imgCdt.setImageDrawable(getResources().getDrawable(
						R.drawable.ico_camera));
				break;
			}

		}
	}

	/**
	 * Synchronized so concurrent upload answers remove from upImg and append to the name lists one
	 * at a time. Each posted count is therefore the size left after its own removal.
	 */
	@Override
	public synchronized void getUpLoadSuccess(String imageName, String oriPath,
			String imageType) {
		// The returned path must equal the upImg key, or the pending count never reaches zero. A
		// photo sent again while its first upload was still out is named once only.
		if (upImg.remove(oriPath) == null) {
			return;
		}
		// Type 1003 marks the camera shots, so their names go to user_image_list.
		if (imageType.equals("1003")) {
			userImgNames.add(imageName);
		} else {
			imgNames.add(imageName);
		}
		handler.sendMessage(handler.obtainMessage(1, upImg.size(), 0));
	}

	@Override
	public void getUpLoadFailed(String errorMessage) {
		// The photo stays in upImg for the next OK press, and the handler closes the dialog and
		// shows the text.
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void getOrderOperationSuccess() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void getOrderOperationFailed(String errorMessage) {
		// The order is only sent after every upload has been answered, so the next OK press
		// resubmits it without uploading again.
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}
}
