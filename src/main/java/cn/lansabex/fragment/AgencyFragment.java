/*
 * Shows the photos of a pending order in a grid and lets the merchant start the service. On view
 * creation the order is read from the fragment arguments, the grid is built and a query request is
 * sent. Both network delegates store their result in a field and post a message code to the
 * handler, which updates the views. When the start-service request succeeds, the host
 * OrderDetailActivity rotates to a BeginOrderFragment for the same order. findView must run before
 * either request, because both use the dialog and the order it sets up.
 */
package cn.lansabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.lansabex.activity.EndGalleryActivity;
import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.adapter.EndGridAdapter;
import cn.lansabex.imagcache.ImageLoader;
import cn.lansabex.mode.EndImageList;
import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.protocols.ProtocolAgencyOrder;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyGridView;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：待处理订单
 */
public class AgencyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		ProtocolAgencyOrder.ProtocolAgencyDelegate, ProtocolOrderOperation.ProtocolOrderOperationDelegate {

	/**
	 * Read in findView from the "ORDERINFO" argument written by newInstance, so it is null until
	 * onCreateView has run.
	 */
	private OrderInfo orderInfo;//订单数据
	private MyGridView gridView;//九宫格
	private EndGridAdapter adapter;//适配器
	private PictureUtil pictureUtil;//图片加载工具类
	private ImageLoader imageLoader;//延时加载类
	private MyProgressDialog progressDialog;//等待框
	/**
	 * Written by either failure callback just before message 0 is posted, so the toast shows the
	 * latest failure of either request.
	 */
	private String errorMessage;//错误描述
	private ArrayList<EndImageList> imageLists;//图片列表
	/**
	 * Rebuilt from imageLists on each query success and passed whole to the gallery, which opens
	 * at the clicked grid position.
	 */
	private ArrayList<ImagePhotos> list = new ArrayList<ImagePhotos>();//轮播图数据

	/**
	 * 网络回调后在主线程刷新界面
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 for any failure, 1 for query success, 2 for start success. Cases 0, 1 and 2
			// all close the dialog that was shown before the request went out.
			switch (msg.what) {
			case 0://错误提示
				progressDialog.cancel();
				MyToast.ShowMyToast(getActivity(), errorMessage);
				break;

			case 1://获取订单成功
				progressDialog.cancel();
				// The adapter is given the same list the delegate delivered.
				adapter.setList(imageLists);
				adapter.notifyDataSetChanged();
				break;

			case 2://开始服务成功
				progressDialog.cancel();
				StartService();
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

		// Passing the order through arguments rather than a constructor lets the framework restore
		// it when it re-creates the fragment.
		Fragment fragmentfirst = new AgencyFragment();

		Bundle args = new Bundle();
		args.putParcelable("ORDERINFO", orderInfo);
		fragmentfirst.setArguments(args);
		return fragmentfirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agency_order_layout, null);
		// Must come before getNetWork, which needs progressDialog and orderInfo from findView.
		findView(view);
		getNetWork();
		return view;
	}

	/**
	 * 商户查询待处理订单
	 */
	private void getNetWork() {
		// Stays open until handler case 0 or 1 closes it.
		progressDialog.show();
		ProtocolAgencyOrder endOrder = new ProtocolAgencyOrder().setDelegate(this);
		endOrder.setMAC("");//设置Mac地址
		endOrder.setMarked(Tools.getInstance().getUserId());//唯一标识
		JSONObject json = Tools.getJson();//json串拼接
		try {
			json.put("messageid", "200009");//消息id
			json.put("order_no", orderInfo.getOrderNo());//商户工单编号
			json.put("flag", "04");//标识
		} catch (JSONException e) {
			e.printStackTrace();
		}
		endOrder.setJsonToStr(json.toString());//放入json串
		// The reply arrives through getAgencySuccess or getAgencyFailed.
		new HttpsNetWork().send(endOrder, 1);//发送
	}

	/**
	 * 开始服务
	 */
	private void getNetWorkStart() {
		ProtocolOrderOperation operation = new ProtocolOrderOperation().setDelegate(this);
		operation.setMAC("");//设置Mac地址
		operation.setMarked(Tools.getInstance().getUserId());//唯一标识
		JSONObject json = Tools.getJson();//json串拼接
		try {
			json.put("messageid", "200016");//消息id
			json.put("order_no", orderInfo.getOrderNo());//商户工单编号
			json.put("identity_id", Tools.getInstance().getUserId());//商户唯一标识
		} catch (JSONException e) {
			e.printStackTrace();
		}
		operation.setJsonToStr(json.toString());//放入json串
		new HttpsNetWork().send(operation, 1);//发送
	}

	/**
	 * 控件初始化
	 * @param view
	 */
	private void findView(View view) {
		progressDialog = MyProgressDialog.createDialog(getActivity());
		orderInfo = getArguments().getParcelable("ORDERINFO");
		View btCenter = view.findViewById(R.id.bt_center);
		View btStart = view.findViewById(R.id.bt_start);
		ImageTools.setTvDrawable(getActivity().getApplicationContext(), 136, 83, btCenter, R.drawable.ico_main_center, 2);
		pictureUtil = new PictureUtil();
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		gridView = (MyGridView) view.findViewById(R.id.gridView1);
		adapter = new EndGridAdapter(getActivity(),pictureUtil,imageLoader);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		btCenter.setOnClickListener(this);
		btStart.setOnClickListener(this);
	}

	/**
	 * 开始服务界面跳转
	 */
	private void StartService() {
		// The reply may come after the screen was left.
		if (getActivity() != null) {
			((OrderDetailActivity) getActivity()).applyRotation(false, BeginOrderFragment.newInstance(orderInfo), 0, 90);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start://开始服务
			// The dialog is shown before the request and closed by handler case 2 or 0.
			progressDialog.show();
			getNetWorkStart();
			break;

		case R.id.bt_center://拨打客服电话
			Tools.toTel("95518", getActivity().getApplicationContext());
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the in-memory image caches that findView gave to the grid adapter.
		pictureUtil.clearMemoryCache();
		imageLoader.clearMemoryCache();
	}

	@Override
	public void getAgencySuccess(ArrayList<EndImageList> imageLists) {
		// Kept in a field because the handler, not this callback, hands the list to the adapter.
		this.imageLists = imageLists;
		// list is refilled, in the order of imageLists, so a grid position selects the same photo
		// in the gallery.
		list.clear();
		for (EndImageList e:imageLists){
			ImagePhotos photos = new ImagePhotos();
			photos.setImageName(e.getImageId());
			photos.setImagePath(e.getImageOriPath());
			list.add(photos);
		}
		// The views are updated only in the handler, never in this callback.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getAgencyFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// list is empty until the query succeeds, so earlier clicks do nothing.
		if (list.size()>0){
			Intent intent = new Intent(getActivity(), EndGalleryActivity.class);
			intent.putExtra("LIST", list);//list
			intent.putExtra("POSITION", position);//位置
			startActivity(intent);
		}
	}

	@Override
	public void getOrderOperationSuccess() {
		// The screen change is left to handler case 2.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void getOrderOperationFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

}
