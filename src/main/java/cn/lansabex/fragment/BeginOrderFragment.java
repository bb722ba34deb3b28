/*
 * Lets the worker attach photos and a description to an order in service, then end the service. A
 * grid click past the last photo opens a source dialog whose callbacks start the camera or the
 * album. Each activity result updates list and resets the upload state. The end button hands order
 * types "05" and "06" to ServiceRecordActivity. Other types start a background upload of every
 * photo; each success callback removes its path from imgMap and records the server name in
 * imgNames. When none are pending, the handler sends the end-service request, and its success
 * replaces this fragment with a FinishOrderFragment.
 */
package cn.lansabex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.lansabex.activity.AlbumActivity;
import cn.lansabex.activity.GalleryActivity;
import cn.lansabex.activity.ServiceRecordActivity;
import cn.lansabex.adapter.PhotoGridAdapter;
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
import cn.lansabex.view.MyGridView;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.PersonalPhotoDialog;
import cn.lansabex.yrkj.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订单开始服务
 */
public class BeginOrderFragment extends Fragment implements AdapterView.OnItemClickListener,
		PersonalPhotoDialog.dialogListener, PhotoGridAdapter.PhotoDelete, View.OnClickListener,
		ProtocolUploadPhoto.UploadPhotoDelegate, ProtocolOrderOperation.ProtocolOrderOperationDelegate {

	private String photoPath;//图片路径
	private String photoName;//图片名字
	/**
	 * Grid position of the last click. It becomes part of the camera file name and is the index
	 * replaced when the camera returns.
	 */
	private int num = 0;//当前表示位置
	private static final int REQUEST_TAKE_PHOTO = 0;//拍照
	private static final int PHOTOZOOM = 1; // 相册
	private static final int LOOK_PHOTO = 3; // 查看大图
	private TextView tvType;//状态图标
	private EditText etContent;//描述内容
	private String errorMessage;//错误描述
	private MyProgressDialog progressDialog;//等待框
	private PersonalPhotoDialog dialog;//拍照弹出框
	private MyGridView gridView;//展示图框
	private OrderInfo orderInfo;//订单信息
	/**
	 * Replaced by a new list when the album or gallery returns, so the adapter is pointed at it
	 * again each time.
	 */
	private ArrayList<ImagePhotos> list = new ArrayList<ImagePhotos>();
	// 九宫格
	private PhotoGridAdapter adapter;// 图片适配器
	private PictureUtil pictureUtil;// 缓存工具
	/**
	 * True until the first end-service click queues every photo, and again once the photos change.
	 * Other clicks only retry what is left in imgMap.
	 */
	private boolean isImgMap = true;//是否上传过

	/**
	 * Set by an upload callback and read by handler case 1 to mark that cell; -1 once every upload
	 * has finished.
	 */
	private int isUpImg = -1;//上传成功的图片位置

	/**
	 * Local path to grid position for uploads still pending. Entries are removed on success, so an
	 * empty map means every upload finished. The upload callbacks come on a network thread.
	 */
	private Map<String, Integer> imgMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Server names from successful uploads, in the order the replies came rather than grid order;
	 * sent as image_list.
	 */
	private ArrayList<String> imgNames = new ArrayList<String>();

	/**
	 * 网络回调后在主线程刷新界面
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 for any failure, 1 for one upload success, 2 for end-service success.
			switch (msg.what) {
			case 0://错误提示
				progressDialog.cancel();
				MyToast.ShowMyToast(getActivity(), errorMessage);
				break;

			case 1://上传成功
				adapter.setUpImg(isUpImg);
				adapter.notifyDataSetChanged();
				// The end-service request is sent only after the last pending upload succeeds: arg1
				// is the number still pending when this one was answered. The dialog stays open
				// until its result arrives in case 2 or 0.
				if (msg.arg1 == 0) {
					isUpImg = -1;
					getNetWork(imgNames);
				}

				break;

			case 2://结束服务
				progressDialog.cancel();
				// Shared flags on the Tools singleton are raised before this screen is left.
				Tools.getInstance().setRefreshOrder(true);
				Tools.getInstance().setOrderResume(true);
				// bt_cancel lives in the host activity's layout, not in this fragment's view.
				getActivity().findViewById(R.id.bt_cancel).setVisibility(View.GONE);
				EndOrder();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 传递参数
	 * @param orderInfo：订单信息
	 * @return
	 */
	public static Fragment newInstance(OrderInfo orderInfo) {

		Fragment fragmentfirst = new BeginOrderFragment();

		Bundle args = new Bundle();
		args.putParcelable("ORDERINFO", orderInfo);
		fragmentfirst.setArguments(args);
		return fragmentfirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_begin_order_layout, null);
		findView(view);
		return view;
	}

	/**
	 * 控件初始化
	 * @param view
	 */
	private void findView(View view) {
		progressDialog = MyProgressDialog.createDialog(getActivity());
		// onCreateView can run again for the same instance, so state left from an earlier view is
		// cleared.
		list.clear();
		imgMap.clear();
		imgNames.clear();
		orderInfo = getArguments().getParcelable("ORDERINFO");
		View btCenter = view.findViewById(R.id.bt_center);
		View btEnd = view.findViewById(R.id.bt_end);
		// tvType and the status views below are looked up in the host activity, which must contain
		// these ids.
		tvType = (TextView) getActivity().findViewById(R.id.tv_phone);
		gridView = (MyGridView) view.findViewById(R.id.gridView1);
		etContent = (EditText) view.findViewById(R.id.et_content);
		ImageTools.setTvDrawable(getActivity().getApplicationContext(), 136, 83, btCenter, R.drawable.ico_main_center, 2);// 设置拨打标识
		dialog = new PersonalPhotoDialog(getActivity());
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		View layoutStatus = getActivity().findViewById(R.id.layout_status);
		TextView tvStatus = (TextView) getActivity().findViewById(R.id.tv_status);
		TextView tvOrderNo = (TextView) getActivity().findViewById(R.id.tv_order_num);
		layoutStatus.setBackgroundColor(getResources().getColor(R.color.title_bar_tv_color));
		tvOrderNo.setTextColor(getResources().getColor(R.color.white));
		tvStatus.setTextColor(getResources().getColor(R.color.white));
		tvStatus.setText("服务中");
		pictureUtil = new PictureUtil();
		adapter = new PhotoGridAdapter(getActivity(),pictureUtil);
		adapter.setList(list);
		adapter.setPhotoListener(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		dialog.setDialogListener(this);
		btEnd.setOnClickListener(this);
		btCenter.setOnClickListener(this);
	}

	/**
	 * 图片上传
	 * @param temppath:图片路径
	 */
	private void getUpLoad(String temppath) {
		ProtocolUploadPhoto uploadPhoto = new ProtocolUploadPhoto().setDelegate(this);
		ImageMessage imageMessage = ImageMessage.initialize();
		// Reads the image file at temppath into bytes; this runs on the background thread started
		// in onClick.
		byte[] bitImage = PictureUtil.bitmapTobyte(temppath);
		imageMessage.setRequestFlag(Tools.getInstance().getUserId());
		imageMessage.setNormalImage(bitImage);
		JSONObject object = new JSONObject();
		try {
			object.put("image_type", "1002");
			// The full local path is sent as the name. getUpLoadSuccess looks up imgMap by the
			// oriPath it receives, so that value must equal this path for the upload to count.
			object.put("image_name", temppath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageMessage.setObject(object);
		uploadPhoto.setImage(imageMessage);
		HttpsNetWork.getInstance().send(uploadPhoto, 4);
	}

	/**
	 * 结束服务
	 */
	private void getNetWork(ArrayList<String> imgNames) {
		ProtocolOrderOperation operation = new ProtocolOrderOperation().setDelegate(this);
		operation.setMAC("");//设置Mac地址
		operation.setMarked(Tools.getInstance().getUserId());//唯一标识
		JSONObject json = Tools.getJson();//json串拼接
		try {
			JSONArray array = new JSONArray();
			// Each server name becomes one {"image_name": name} object. An empty imgNames gives an
			// empty array.
			for (String s : imgNames) {
				JSONObject object = new JSONObject();
				object.put("image_name", s);
				array.put(object);
			}
			json.put("messageid", "200017");//消息id
			json.put("order_no", orderInfo.getOrderNo());//商户工单编号
			json.put("identity_id", Tools.getInstance().getUserId());//商户唯一标识
			if (etContent.getText().toString().trim() != null) {
				json.put("information_desc", etContent.getText().toString().trim());
			}
			json.put("image_list", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		operation.setJsonToStr(json.toString());//放入json串
		HttpsNetWork.getInstance().send(operation, 1);//发送
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		num = position;
		// An index equal to list.size() is one past the last photo and opens the source dialog.
		// Lower indexes open the gallery.
		if (position == list.size()) {
			dialog.show();
		} else {
			Intent intent = new Intent(getActivity(), GalleryActivity.class);
			intent.putExtra("TYPE", 3);//权限
			intent.putExtra("POSITION", position);//位置
			intent.putExtra("LIST", list);//list
			// The gallery can return a changed list, which is handled under LOOK_PHOTO.
			startActivityForResult(intent, LOOK_PHOTO);
		}
	}

	@Override
	public void setPhotograph() {
		String name = "";
		if (null != orderInfo)
			name = orderInfo.getOrderNo();
		// For example, order "A1" and num 2 give "A1_2", and the result handler appends ".jpg".
		// With no order the name is "_2".
		photoName = name + "_" + num;
		// takePhoto returns an empty path if the file could not be created.
		photoPath = takePhoto(photoName);
	}

	@Override
	public void setAlbums() {
		Intent intent = new Intent(getActivity(), AlbumActivity.class);
		intent.putExtra("LIST", list);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	public void getDeleteListener(int position) {
		// The temp file is deleted before the entry is removed, while its path can still be read.
		String imagePath = list.get(position).getImagePath();
		PictureUtil.deleteTempFile(getActivity().getApplicationContext(), imagePath);
		list.remove(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera run leaves an empty file at photoPath, so it is deleted. Other
		// cancelled requests leave everything unchanged.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == REQUEST_TAKE_PHOTO)
				PictureUtil.deleteTempFile(getActivity().getApplicationContext(), photoPath);
			return;
		}
		// The photos change, so the next end-service click uploads the whole list again.
		isImgMap = true;
		imgMap.clear();
		imgNames.clear();
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO://相机
			ImagePhotos imagePhotos = new ImagePhotos();
			imagePhotos.setImagePath(photoPath);
			imagePhotos.setImageName(photoName + ".jpg");// 拍照设置完整名字，相册默认不变
			// With 3 photos, num 1 replaces index 1 (a retake), while num 3 is the add cell and
			// appends.
			if (list.size() > num) {
				list.set(num, imagePhotos);
			} else {
				list.add(imagePhotos);
			}
			adapter.notifyDataSetChanged();
			break;

		case PHOTOZOOM://从相册里面取相片的路径
			// The album returns a whole new list built from the list passed to it.
			list = data.getParcelableArrayListExtra("LIST");
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			break;

		case LOOK_PHOTO://查看大图后返回的列表
			list = data.getParcelableArrayListExtra("LIST");
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	public String takePhoto(String phtotName) {
		String mCurrentPhotoPath = "";
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// If this throws, no camera is started and "" is returned.
			File f = PhotoTools.getInstance().getPhotoFile(phtotName);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			// The path is recorded now, but the photo is handled later in onActivityResult.
			mCurrentPhotoPath = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mCurrentPhotoPath;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_center://拨打客服电话
			Tools.toTel("95518", getActivity().getApplicationContext());
			break;

		case R.id.bt_end://结束服务
			// These two order types skip the upload here and pass the photos and description on to
			// ServiceRecordActivity.
			if ("05".equals(orderInfo.getOrderType()) || "06".equals(orderInfo.getOrderType())) {
				Intent intent = new Intent(getActivity(), ServiceRecordActivity.class);
				intent.putExtra("ORDERINFO", orderInfo);
				intent.putExtra("PHOTOLIST", list);
				intent.putExtra("INFORMATIONDESC", etContent.getText().toString().trim() + "");
				startActivity(intent);
			} else {
				// The dialog stays open through all uploads and the end request; handler case 2 or
				// 0 closes it.
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// First pass after the photos changed: every photo is queued and sent.
						if (isImgMap&&list.size()>0) {
							// Every path is keyed to its grid index before any upload starts, so
							// the success callback can mark that cell and the map only empties
							// once all are answered.
							for (int i=0;i<list.size();i++){
								imgMap.put(list.get(i).getImagePath(),i);
							}
							for (int i=0;i<list.size();i++){
								getUpLoad(list.get(i).getImagePath());
							}
							// Cleared as soon as the requests are queued, so a second click before
							// any reply only resends what is still in imgMap.
							isImgMap=false;
						}else {
							// Retries only the uploads still pending. The iterator of
							// ConcurrentHashMap tolerates success callbacks removing entries
							// during the loop.
							if (imgMap.size()>0){
								Set imgSet = imgMap.entrySet();
								Iterator it = imgSet.iterator();
								while (it.hasNext()) {
									Map.Entry me = (Map.Entry)it.next();

									String key = (String) me.getKey();

									getUpLoad(key);
								}
							}else if (imgNames.size()==list.size()){
								getNetWork(imgNames);
							}

						}

					}
				}).start();
			}

		default:
			break;
		}
	}

	/**
	 * 已处理订单
	 */
	private void EndOrder() {
		// The status view in the activity is swapped from text to a finished icon.
		tvType.setText("");
		ImageTools.setTvDrawable(getActivity().getApplicationContext(), 215, 215, tvType, R.drawable.ico_order_finish, 2);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.activity_translate_in, R.anim.activity_translate_out);
		// The finished screen gets the current photo list and the trimmed description.
		FinishOrderFragment finishOrderFragment = (FinishOrderFragment) FinishOrderFragment.newInstance(list,
				etContent.getText().toString().trim());
		ft.replace(R.id.layout_content, finishOrderFragment);
		ft.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pictureUtil.clearMemoryCache();
	}

	@Override
	public synchronized void getUpLoadSuccess(String imageName, String oriPath, String imageType) {
		// oriPath must be a key queued in imgMap. A path sent again while its first upload was
		// still out is named once only.
		Integer position = imgMap.remove(oriPath);
		if (position == null) {
			return;
		}
		isUpImg = position;
		imgNames.add(imageName);
		// arg1 is the count still pending after this removal. With 3 photos the successes post 2,
		// 1 and then 0, and only the 0 message triggers the end request.
		handler.sendMessage(handler.obtainMessage(1, imgMap.size(), 0));
	}

	@Override
	public void getUpLoadFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		// A failed path stays in imgMap, so the next end click retries it.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void getOrderOperationSuccess() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void getOrderOperationFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}
}
