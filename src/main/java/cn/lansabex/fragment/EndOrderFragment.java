/*
 * For one order passed in through newInstance, requests its images and evaluation with message id
 * 200009 and flag "03" as soon as the view is built. The images are shown in a grid. When the
 * order's status is "6", the star rating and evaluation text are shown too. Each image entry is
 * also copied into a list of ImagePhotos, which is passed to the gallery screen with the tapped
 * position. The delegate callbacks post to a handler that updates the views. onDestroy empties
 * both image helpers' memory caches.
 */
package cn.lansabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.lansabex.activity.EndGalleryActivity;
import cn.lansabex.adapter.EndGridAdapter;
import cn.lansabex.imagcache.ImageLoader;
import cn.lansabex.mode.EndImageList;
import cn.lansabex.mode.Evaluation;
import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.protocols.ProtocolEndOrder;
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

public class EndOrderFragment extends Fragment implements
		ProtocolEndOrder.ProtocolEndOrderDelegate,
		AdapterView.OnItemClickListener {
	private MyGridView gridView;
	private EndGridAdapter adapter;
	private MyProgressDialog progressDialog;
	private ArrayList<EndImageList> imageLists;
	private ImageLoader imageLoader;
	private PictureUtil pictureUtil;
	private String errorMessage;
	private OrderInfo orderInfo;
	/**
	 * Filled in getEndOrderSuccess and cleared in findView, so building the view again does not
	 * duplicate photos.
	 */
	private ArrayList<ImagePhotos> list = new ArrayList<ImagePhotos>();
	private TextView tvEvaluation;
	private RatingBar rbStar;
	private Evaluation evaluation;
	private View evaluationLayout;
	private View noData;

	/**
	 * The order travels as a Parcelable under "ORDERINFO" in the arguments, which findView reads
	 * back. Fragment arguments are kept when the system recreates the fragment.
	 */
	public static Fragment newInstance(OrderInfo orderInfo) {
		EndOrderFragment fragment = new EndOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("ORDERINFO", orderInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_finish_order_layout,
				null);
		// findView must run first, because getNetWork shows progressDialog and reads orderInfo,
		// and findView sets both.
		findView(view);
		getNetWork();
		return view;
	}

	private void getNetWork() {
		progressDialog.show();
		ProtocolEndOrder protocol = new ProtocolEndOrder().setDelegate(this);
		protocol.setMAC("");
		protocol.setMarked(Tools.getInstance().getUserId());
		JSONObject object = Tools.getJson();
		try {
			object.put("messageid", "200009");
			object.put("order_no", orderInfo.getOrderNo());
			object.put("flag", "03");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocol.setJsonToStr(object.toString());
		new HttpsNetWork().send(protocol, 1);
	}

	private void findView(View view) {
		list.clear();
		orderInfo = (OrderInfo) getArguments().getParcelable("ORDERINFO");
		pictureUtil = new PictureUtil();
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		progressDialog = MyProgressDialog.createDialog(getActivity());
		gridView = (MyGridView) view.findViewById(R.id.gridView1);
		TextView tvCollapse = (TextView) view.findViewById(R.id.tv_collapse);
		TextView tvExplain = (TextView) view.findViewById(R.id.tv_explain);
		rbStar = (RatingBar) view.findViewById(R.id.ratingBar1);
		tvEvaluation = (TextView) view.findViewById(R.id.tv_evaluation);
		evaluationLayout = view.findViewById(R.id.evaluation_layout);
		noData = view.findViewById(R.id.tv_no_data);
		ImageTools.setTvDrawable(getActivity(), 84, 55, tvCollapse,
				R.drawable.ico_order_finish_top, 3);
		// Without a description, the explanation text keeps its value from the layout.
		if (orderInfo != null && orderInfo.getInformationDesc() != null) {
			tvExplain.setText(orderInfo.getInformationDesc());
		}

		adapter = new EndGridAdapter(getActivity(), pictureUtil, imageLoader);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid and list both come from imageLists in the same order, so the tapped grid
		// position indexes the matching photo. Nothing opens while no photos have arrived.
		if (list.size() > 0) {
			Intent intent = new Intent(getActivity(), EndGalleryActivity.class);
			intent.putExtra("LIST", list);
			intent.putExtra("POSITION", position);
			startActivity(intent);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pictureUtil.clearMemoryCache();
		imageLoader.clearMemoryCache();
	}

	/**
	 * Each entry becomes an ImagePhotos whose name is the image id and whose path is the
	 * original-image path. These go into the list used for the gallery.
	 */
	@Override
	public void getEndOrderSuccess(ArrayList<EndImageList> imageLists,
			Evaluation evaluation) {
		this.imageLists = imageLists;
		this.evaluation = evaluation;
		for (EndImageList imageList : imageLists) {
			ImagePhotos photos = new ImagePhotos();
			photos.setImageName(imageList.getImageId());
			photos.setImagePath(imageList.getImageOriPath());
			list.add(photos);
		}
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getEndOrderFailed(String message) {
		errorMessage = message;
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				MyToast.ShowMyToast(getActivity(), errorMessage);
				break;
			case 1:
				progressDialog.cancel();
				// The grid adapter receives the raw EndImageList entries, not the converted
				// photos.
				adapter.setList(imageLists);
				adapter.notifyDataSetChanged();
				// The "no data" label appears when the reply holds no images, and is hidden
				// otherwise.
				if (imageLists == null || imageLists.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// The evaluation section is only made visible here, so for any status other than
				// "6" it stays as the layout defines it.
				if (evaluation != null && "6".equals(orderInfo.getStatus())) {
					Log.e("rbStar", evaluation.getEvaluationLevel() + "");
					evaluationLayout.setVisibility(View.VISIBLE);
					rbStar.setRating(evaluation.getEvaluationLevel());
					tvEvaluation.setText(evaluation.getEvaluationDesc());
				}

				break;
			default:
				break;
			}
		}

	};
}
