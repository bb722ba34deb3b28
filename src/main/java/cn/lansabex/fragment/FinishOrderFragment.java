/*
 * Shows a grid of photos and an explanation text given through newInstance, without any network
 * request, and opens the gallery at the tapped photo. It reuses the finished-order layout and
 * hides its evaluation section. It also recolours the status bar, and hides the status text, in
 * the host activity's own layout, so the host must contain layout_status, tv_status and
 * tv_order_num.
 */
package cn.lansabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.lansabex.activity.EndGalleryActivity;
import cn.lansabex.adapter.FinishGridAdapter;
import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.view.MyGridView;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class FinishOrderFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private MyGridView gridView;
	private FinishGridAdapter adapter;
	private ArrayList<ImagePhotos> list;
	private PictureUtil pictureUtil;

	/**
	 * The photo list and the explanation go into the arguments under "LIST" and "EXPLAIN", and
	 * findView reads them back.
	 */
	public static Fragment newInstance(ArrayList<ImagePhotos> list,
			String explain) {
		FinishOrderFragment fragment = new FinishOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("LIST", list);
		bundle.putString("EXPLAIN", explain);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_finish_order_layout,
				null);
		findView(view);
		return view;
	}

	private void findView(View view) {
		pictureUtil = new PictureUtil();
		list = getArguments().getParcelableArrayList("LIST");
		String explain = getArguments().getString("EXPLAIN");
		gridView = (MyGridView) view.findViewById(R.id.gridView1);
		TextView tvCollapse = (TextView) view.findViewById(R.id.tv_collapse);
		// These three views are looked up in the host activity, not in this fragment's view.
		View layoutStatus = getActivity().findViewById(R.id.layout_status);
		View evaluationLayout = view.findViewById(R.id.evaluation_layout);
		TextView tvStatus = (TextView) getActivity().findViewById(R.id.tv_status);
		TextView tvOrderNum = (TextView) getActivity().findViewById(R.id.tv_order_num);
		TextView tvExplain = (TextView) view.findViewById(R.id.tv_explain);
		View noData = view.findViewById(R.id.tv_no_data);
		layoutStatus
				.setBackgroundColor(getResources().getColor(R.color.order_top_layout_bg_color));
		tvOrderNum.setTextColor(getResources().getColor(R.color.price_org_color));
		ImageTools.setTvDrawable(getActivity(), 84, 55, tvCollapse,
				R.drawable.ico_order_finish_top, 3);
		tvStatus.setVisibility(View.GONE);
		// This fragment has no evaluation data, so that part of the shared layout is hidden.
		evaluationLayout.setVisibility(View.GONE);
		if (explain != null) {
			tvExplain.setText(explain);
		}
		// A null or empty list shows the "no data" label.
		if (list == null || list.size() == 0) {
			noData.setVisibility(View.VISIBLE);
		} else {
			noData.setVisibility(View.GONE);
		}
		adapter = new FinishGridAdapter(getActivity(), pictureUtil);
		// The adapter is given the argument list as it is, so the grid and the gallery use the
		// same order.
		adapter.setList(list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the picture helper's memory cache when the fragment is destroyed.
		pictureUtil.clearMemoryCache();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped grid position is passed on unchanged, since the gallery receives the same
		// list the grid shows.
		if (list.size() > 0) {
			Intent intent = new Intent(getActivity(), EndGalleryActivity.class);
			intent.putExtra("LIST", list);
			intent.putExtra("POSITION", position);
			startActivity(intent);
		}
	}

}
