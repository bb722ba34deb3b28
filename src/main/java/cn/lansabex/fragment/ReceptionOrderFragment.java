/*
 * Shows a list of orders passed in through newInstance and turns the shared pull-to-refresh on
 * only while this list is scrolled to its top and pager page 1 is showing. findView takes the
 * refresh layout and pager from the host activity and the list from the "LIST" argument. While
 * isOPEN is true, tapping a row opens MapDialogActivity with that order and the toppad value.
 */
package cn.lansabex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lansabex.activity.MapDialogActivity;
import cn.lansabex.adapter.MainOrderAdapter;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.view.MyViewPage;
import cn.lansabex.view.PullToRefreshLayout;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class ReceptionOrderFragment extends Fragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Request code for the map dialog; the call goes through the activity's
	 * startActivityForResult, so the result is delivered to the activity and not to this fragment.
	 */
	private static final int MSG_MAP_DIALOG = 1033;

	private ListView listView;
	private PullToRefreshLayout refreshLayout;
	private MyViewPage mPager;
	private ArrayList<OrderInfo> list;
	private MainOrderAdapter adapter;

	private boolean isOPEN = true;
	
	/**
	 * Sent as the "TOPPAD" extra; it stays 0 unless setToppad is called before a tap.
	 */
	private int toppad = 0;

	public static Fragment newInstance(ArrayList<OrderInfo> list) {
		ReceptionOrderFragment newFragment = new ReceptionOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("LIST", list);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.fragment_main_layout,
				null);
		findView(listView);
		return listView;
	}

	/**
	 * refresh_view and page_info are looked up in the activity, so its layout must contain them
	 * before this view is created. No call listener is set on this adapter.
	 */
	private void findView(ListView view) {
		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(
				R.id.refresh_view);
		refreshLayout.setCanPullDown(true);
		mPager = (MyViewPage) getActivity().findViewById(R.id.page_info);
		list = getArguments().getParcelableArrayList("LIST");
		adapter = new MainOrderAdapter(getActivity());
		adapter.setList(list);
		view.setAdapter(adapter);
		view.setOnItemClickListener(this);
		view.setOnScrollListener(this);
	}

	public void setOPEN(boolean isOPEN) {
		this.isOPEN = isOPEN;
	}
	
	public void setToppad(int toppad) {
		this.toppad = toppad;
	}

	@SuppressLint("NewApi")
	public void setList(ArrayList<OrderInfo> arr) {
		list = arr;
		if (adapter != null) {
			adapter.setList(arr);
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isOPEN) {
			Intent intent = new Intent(getActivity(), MapDialogActivity.class);
			intent.putExtra("ORDERINFO", list.get(position));
			intent.putExtra("TOPPAD", toppad);
			getActivity().startActivityForResult(intent, MSG_MAP_DIALOG);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only page 1 controls pull-down. A laid-out row makes sure getChildAt(0) has a row to
		// return.
		if (mPager.getCurrentItem() == 1 && view.getChildCount() > 0) {
			if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0) {
				refreshLayout.setCanPullDown(true);
			} else {
				refreshLayout.setCanPullDown(false);
			}
		}

	}
}
