/*
 * Lists the user's orders from the server in a paged XListView, with pull-down refresh, load-more,
 * row taps that open order details, and a button on each row that starts service on that order.
 * Requests go out through ProtocolOrder or ProtocolOrderOperation. Their delegate callbacks store
 * results in fields and post to the handler, which updates the list, the dialog and the toasts.
 * The paging counters total and downloads are sent with each order request and replaced by the
 * values in each reply. The list is fetched only from onRefresh, onLoadMore, or onResume when the
 * shared order-resume flag in Tools is set.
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

import cn.lansabex.activity.OrderDetailActivity;
import cn.lansabex.adapter.MyOrderAdapter;
import cn.lansabex.mode.OrderInfo;
import cn.lansabex.protocols.ProtocolOrder;
import cn.lansabex.protocols.ProtocolOrderOperation;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.XListView;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingServiceFragment extends Fragment implements
		AdapterView.OnItemClickListener, ProtocolOrder.ProtocolOrderDelegate,
		XListView.IXListViewListener, MyOrderAdapter.StartOrder, ProtocolOrderOperation.ProtocolOrderOperationDelegate {
	
	private MyProgressDialog progressDialog;
	private XListView listView;
	/**
	 * Holds the rows shown; it may be the same object as the first reply's orderInfos, and later
	 * pages are appended to it.
	 */
	private ArrayList<OrderInfo> list;

	private boolean isRefresh = false;

	private int total = 0;

	private int downloads = 0;

	private int pageSize = 10;

	private ArrayList<OrderInfo> orderInfos;

	private String errorMessage;

	private MyOrderAdapter adapter;

	private OrderInfo orderInfo;
	
	/**
	 * Message 0 reports a failure from either request, 1 delivers a page of orders, and 2 reports
	 * that service was started.
	 */
	private Handler handler = new Handler() {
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

				// A refresh clears the old rows before appending so they are not duplicated;
				// load-more keeps them.
				if (orderInfos != null) {
					if (list != null) {
						if (isRefresh) {
							list.clear();
						}
						list.addAll(orderInfos);
					} else {
						list = orderInfos;
					}
					adapter.setList(list);

					// Example with pageSize 10: total 25 and downloads 10 gives setResultSize(9);
					// total 25 and downloads 30 gives 10; downloads 0 gives 0.
					if (downloads > 0) {
						if (total <= downloads) {
							listView.setResultSize(pageSize);
						} else {
							listView.setResultSize(pageSize - 1);
						}
					} else {
						listView.setResultSize(downloads);
					}

					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				//开始服务成功 
				progressDialog.cancel();
				Tools.getInstance().setRefreshOrder(true);
				//点完开始服务刷新一次进行中
				Tools.getInstance().setOrderResume(true);
				// The reply may come after the screen was left.
				if (getActivity() == null) {
					break;
				}
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				// orderInfo is the same object as the row in list, so that row's status changes
				// too.
				orderInfo.setStatus("4");
				intent.putExtra("ORDERINFO", orderInfo);
				startActivity(intent);
				
				break;
			default:
				break;
			}

		};
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View inflate = inflater.inflate(R.layout.fragment_layout, null);
		findView(inflate);
		return inflate;
	}

	private void findView(View view) {
		progressDialog = MyProgressDialog.createDialog(getActivity());
		progressDialog.show();
		listView = ((XListView) view.findViewById(R.id.xListView1));
		adapter = new MyOrderAdapter(getActivity());
		adapter.setStartOnClickListener(this);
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
		// On return from a started service this flag was set by handler case 2, so the list
		// reloads from the first page; clearing the flag stops the next resume from reloading
		// again.
		if (Tools.getInstance().isOrderResume()) {

			isRefresh = true;
			total = 0;
			downloads = 0;
			getNetWorkOrder();
			
			Tools.getInstance().setOrderResume(false);
		}
	}

	private void getNetWorkOrder() {
		ProtocolOrder protocolOrder = new ProtocolOrder().setDelegate(this);
		protocolOrder.setMAC("");
		protocolOrder.setMarked(Tools.getInstance().getUserId());

		JSONObject json = Tools.getJson();
		try {
			
			json.put("messageid", "200001");
			json.put("status", "98");
			json.put("total", total);
			json.put("persize", pageSize);
			json.put("downloads", downloads);
			json.put("operator_id", Tools.getInstance().getUserId());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		protocolOrder.setJsonToStr(json.toString());

		HttpsNetWork httpsNetWork = new HttpsNetWork();
		httpsNetWork.send(protocolOrder, 1);

	}
	
	/**
	 * The parameter shadows the orderInfo field; getStartService sets both to the same object.
	 */
	private void getNetWorkStart(OrderInfo orderInfo) {
		ProtocolOrderOperation protocolOrderOperation = new ProtocolOrderOperation().setDelegate(this);
		protocolOrderOperation.setMAC("");
		protocolOrderOperation.setMarked(Tools.getInstance().getUserId());

		JSONObject json = Tools.getJson();
		try {
			
			json.put("messageid", "200003");
			json.put("order_no", orderInfo.getOrderNo());
			json.put("identity_id", Tools.getInstance().getUserId());
			json.put("flag", "3");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		protocolOrderOperation.setJsonToStr(json.toString());

		HttpsNetWork httpsNetWork = new HttpsNetWork();
		httpsNetWork.send(protocolOrderOperation, 1);

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and later positions are shifted down by one, so the list view's
		// position 0 is a row that is not in list.
		if (position != 0) {
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("ORDERINFO", list.get(position - 1));
			startActivity(intent);
		}
	}

	@Override
	public void getOrderSuccess(ArrayList<OrderInfo> infos, int total, int downloads) {
		this.orderInfos = infos;
		this.total = total;
		this.downloads = downloads;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getOrderFailed(String errorMessage) {
		this.errorMessage = errorMessage;
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		total = 0;
		downloads = 0;
		getNetWorkOrder();
	}

	/**
	 * total and downloads keep the values from the last reply, so the request continues from where
	 * that page ended.
	 */
	@Override
	public void onLoadMore() {
		isRefresh = false;
		getNetWorkOrder();
	}

	@Override
	public void getStartService(int position) {
		progressDialog.show();
		// This position comes from the adapter and indexes list directly, unlike onItemClick,
		// which subtracts one.
		orderInfo = list.get(position);
		getNetWorkStart(orderInfo);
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
