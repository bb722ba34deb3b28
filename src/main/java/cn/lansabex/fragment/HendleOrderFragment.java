/*
 * Shows a list of orders passed in through newInstance and links it to the host activity's shared
 * pull-to-refresh layout and pager. onCreateView inflates the list, then findView finds the
 * refresh layout and pager in the activity, reads the "LIST" argument and wires the adapter,
 * click, call and scroll listeners to this fragment. While isOPEN is true, tapping a row opens
 * OrderDetailActivity. The adapter's call callback dials the order's phone number, and onScroll
 * decides whether pulling down may start a refresh.
 */
package cn.lansabex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.adapter.MainOrderAdapter;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyViewPage;
import cn.lansabex.view.PullToRefreshLayout;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class HendleOrderFragment extends Fragment implements
		MainOrderAdapter.callPhone, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView inflate;
	private PullToRefreshLayout refreshLayout;
	private MyViewPage mPager;
	private ArrayList<OrderInfo> list;
	private MainOrderAdapter adapter;
	private boolean isOPEN = true;

	/**
	 * The list is stored under the "LIST" argument key, which findView reads back when the view is
	 * built, so it is kept if the system recreates the fragment.
	 */
	public static Fragment newInstance(ArrayList<OrderInfo> list) {
		HendleOrderFragment newFragment = new HendleOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("LIST", list);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = (ListView) inflater.inflate(R.layout.fragment_main_layout,
				null);
		findView(inflate);
		return inflate;
	}

	/**
	 * refresh_view and page_info are looked up in the activity, not in this fragment's view, so
	 * the activity's layout must already contain them when onCreateView runs.
	 */
	private void findView(ListView view) {
		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(
				R.id.refresh_view);
		refreshLayout.setCanPullDown(true);
		list = getArguments().getParcelableArrayList("LIST");
		mPager = (MyViewPage) getActivity().findViewById(R.id.page_info);
		adapter = new MainOrderAdapter(getActivity());
		adapter.setList(list);
		view.setAdapter(adapter);
		adapter.setCallListener(this);
		view.setOnItemClickListener(this);
		view.setOnScrollListener(this);
	}

	/**
	 * Before onCreateView the adapter is null and only the field changes; findView later reloads
	 * the list from the arguments.
	 */
	public void setList(ArrayList<OrderInfo> arr) {
		list = arr;
		if (adapter != null) {
			adapter.setList(arr);
			adapter.notifyDataSetChanged();
		}
	}

	public void setOPEN(boolean isOPEN) {
		this.isOPEN = isOPEN;
	}

	/**
	 * index comes from the adapter and is used directly as a list index; with a null list the tap
	 * does nothing.
	 */
	@Override
	public void setCallPhone(int index) {
		if (list != null) {
			String strTelNo = list.get(index).getTelNo();
			Tools.toTel(strTelNo, getActivity().getApplicationContext());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps are ignored while isOPEN is false.
		if (isOPEN) {
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("ORDERINFO", list.get(position));
			startActivity(intent);

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only page 0 controls pull-down. A laid-out row makes sure getChildAt(0) has a row to
		// return. Pull-down is allowed only when the first row is fully at the top.
		if (mPager.getCurrentItem() == 0 && view.getChildCount() > 0) {
			if (inflate.getFirstVisiblePosition() == 0 && inflate.getChildAt(0).getTop() >= 0) {
				refreshLayout.setCanPullDown(true);
			} else {
				refreshLayout.setCanPullDown(false);
			}
		}
	}

}
