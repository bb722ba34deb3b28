/*
 * Shows a paged, pull-to-refresh list of orders requested with message id 200001 and status "99",
 * and opens a detail screen for a tapped row. The first request runs in onResume, and only after
 * other code has set the static isResume flag. Later requests come from the list's refresh and
 * load-more callbacks. Each request sends the current total, page size and downloads counters. The
 * delegate callbacks store the reply in fields and post a message, and the handler then stops the
 * loading indicators and merges the page into the shown list.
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

import cn.lansabex.activity.EndOrderDetailActivity;
import cn.lansabex.adapter.MyOrderAdapter;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.protocols.ProtocolOrder;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.XListView;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClosedServiceFragment extends Fragment implements
		ProtocolOrder.ProtocolOrderDelegate, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	/**
	 * All rows shown so far, across pages. It stays null until the first successful reply, and
	 * onItemClick reads from it.
	 */
	private ArrayList<OrderInfo> list;
	private XListView listView;
	private MyOrderAdapter adapter;
	/**
	 * Only the latest page, handed from getOrderSuccess to the handler.
	 */
	private ArrayList<OrderInfo> orderInfos;
	private MyProgressDialog progressDialog;
	private String errorMessage;
	/**
	 * Static, so every instance shares it. findView clears it, so onResume loads nothing until
	 * other code sets it to true again.
	 */
	public static boolean isResume = false;
	/**
	 * Limits the automatic load in onResume to once per fragment instance.
	 */
	private boolean isFirst = true;
	/**
	 * Tells the handler whether to replace the rows (refresh) or append to them (load more).
	 */
	private boolean isRefresh = false;
	// 订单总数
	private int total = 0;
	// 已经加载的订单数
	private int downloads = 0;
	// 每页的总数
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout, null);
		findView(view);
		return view;
	}

	private void findView(View view) {
		isResume = false;
		progressDialog = MyProgressDialog.createDialog(getActivity());
		listView = (XListView) view.findViewById(R.id.xListView1);
		adapter = new MyOrderAdapter(getActivity());
		adapter.setIsClosed(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPageSize(pageSize);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isResume && isFirst) {
			isFirst = false;
			progressDialog = MyProgressDialog.createDialog(getActivity());
			progressDialog.show();
			getNetWorkOrder();
		}
	}

	/**
	 * The counters are sent as they stand. Load more therefore continues from the values the last
	 * reply stored, and a refresh starts again from zero.
	 */
	private void getNetWorkOrder() {
		ProtocolOrder protocolOrder = new ProtocolOrder()
				.setDelegate(ClosedServiceFragment.this);
		protocolOrder.setMAC("");
		protocolOrder.setMarked(Tools.getInstance().getUserId());
		JSONObject object = Tools.getJson();
		try {
			object.put("messageid", "200001");
			object.put("status", "99");
			object.put("total", total);
			object.put("persize", pageSize);
			object.put("downloads", downloads);
			object.put("operator_id", Tools.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocolOrder.setJsonToStr(object.toString());
		new HttpsNetWork().send(protocolOrder, 1);

	}

	/**
	 * Stores the page and the server's counters, then posts message 1 so that the views are only
	 * changed inside the handler.
	 */
	@Override
	public void getOrderSuccess(ArrayList<OrderInfo> list, int total,
			int downloads) {
		orderInfos = list;
		this.total = total;
		this.downloads = downloads;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getOrderFailed(String message) {
		errorMessage = message;
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				listView.stopLoadMore();
				listView.stopRefresh();
				MyToast.ShowMyToast(getActivity(), errorMessage);
				break;
			case 1:
				progressDialog.cancel();
				listView.stopLoadMore();
				listView.stopRefresh();
				// A null page leaves the rows and the adapter untouched, although the indicators
				// above have already stopped.
				if (orderInfos != null) {
					if (list != null) {
						if (isRefresh) {
							list.clear();
						}
						list.addAll(orderInfos);
					} else {
						// On the first page, list becomes the very object received, and later
						// pages are appended to it.
						list = orderInfos;
					}
					adapter.setList(list);
					// Example: with downloads 20 and total 25, more remain and the size is 9. With
					// downloads 20 and total 20, the size is 10. When downloads is 0, 0 is passed.
					if (downloads > 0) {
						if (total <= downloads) {
							// 已加载全部
							listView.setResultSize(pageSize);
						} else {
							// 还有分页
							listView.setResultSize(pageSize - 1);
						}
					} else {
						listView.setResultSize(downloads);
					}
					adapter.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not an order row here, so row n of list sits at position n + 1.
		if (position > 0) {
			Intent intent = new Intent(getActivity(),
					EndOrderDetailActivity.class);
			intent.putExtra("ORDERINFO", list.get(position-1));
			startActivity(intent);
		}

	}

	@Override
	public void onRefresh() {
		// Resets both counters so the next request fetches the first page, and the handler then
		// clears the old rows.
		isRefresh = true;
		total = 0;
		downloads = 0;
		getNetWorkOrder();
	}

	@Override
	public void onLoadMore() {
		// Keeps the counters from the last reply so the request asks for the following page.
		isRefresh = false;
		getNetWorkOrder();
	}

}
