/*
 * Fetches order totals for the current user and shows them in four text fields; pulling down
 * fetches them again. onCreateView builds the views, shows a progress dialog and sends the first
 * request, and each onRefresh sends another. The ProtocolOrderData delegate methods only store the
 * result or error message and post a message to the handler. The handler closes the dialog, ends
 * the refresh animation, and then either fills in the totals or shows a toast.
 */
package cn.lansabex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lansabex.application.SdsApplication;
import cn.lansabex.mode.OrderData;
import cn.lansabex.protocols.ProtocolOrderData;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.PullToRefreshLayout;
import cn.lansabex.yrkj.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单数据
 */
@SuppressLint("HandlerLeak")
public class OrderDataFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener,ProtocolOrderData.ProtocolOrderDataDelegate {
	private PullToRefreshLayout refreshLayout;
	private MyProgressDialog progressDialog;

	private OrderData orderData;

	private TextView tvTodayData;
	private TextView tvWeekData;
	private TextView tvMonthData;
	private TextView tvAllData;



	private String strMessage;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructed the fragment; view updates run there whichever thread calls the delegate
	 * methods.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 获取订单数据失败
				progressDialog.cancel();
				refreshLayout.refreshFinish();
				MyToast.ShowMyToast(getActivity(), strMessage);
				break;
			case 1:
				// 获取订单数据成功
				progressDialog.cancel();
				refreshLayout.refreshFinish();
				// Adding "" turns each total into text; if a getter returns an int, setText(int)
				// would instead treat it as a string resource id.
				if(orderData != null){
					tvTodayData.setText(orderData.getDay_order_total()+"");
					tvWeekData.setText(orderData.getRecently_order_total() + "");
					tvMonthData.setText(orderData.getMonth_order_total() + "");
					tvAllData.setText(orderData.getAll_order_total()+"");
				}

				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(
				R.layout.fragment_statistics_order_layout, null);
		findView(inflate);

		getNetWork();
		return inflate;
	}

	/**
	 * 网络请求数据
	 */
	private void getNetWork() {

		// Each call builds a new protocol object, so every refresh sends its own request with the
		// same user id. If a JSON put fails, the trace is printed and the request is still sent
		// with the fields added so far.
		ProtocolOrderData protocolOrder = new ProtocolOrderData().setDelegate(this);
		protocolOrder.setMAC("");
		protocolOrder.setMarked(Tools.getInstance().getUserId());
		JSONObject json = Tools.getJson();
		try {
			json.put("messageid", "500001");
			json
					.put("identity_id", Tools.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocolOrder.setJsonToStr(json.toString());
		HttpsNetWork httpsNetWork = new HttpsNetWork();
		httpsNetWork.send(protocolOrder, 1);
	}

	private void findView(View inflate) {
		progressDialog = MyProgressDialog.createDialog(getActivity());
		progressDialog.show();
		refreshLayout = (PullToRefreshLayout) inflate
				.findViewById(R.id.refresh_view);
		View layoutMenu = inflate.findViewById(R.id.layout_menu);
		ViewGroup.LayoutParams layoutParams = layoutMenu.getLayoutParams();
		// The menu block's height is set to the value returned by SdsApplication.getScreenWidth(),
		// whatever the layout file gives.
		layoutParams.height = SdsApplication.getScreenWidth();
		layoutMenu.setLayoutParams(layoutParams);

		TextView tvRemark = (TextView) inflate.findViewById(R.id.tv_remark);

		SpannableString spanText = new SpannableString(
				"注 : 本页面数据仅包含已完成订单数量。");
		// Indexes 12 to 15, with the end excluded, cover the three characters 已完成, which take the
		// statistics_order_data_tv style.
		spanText.setSpan(new TextAppearanceSpan(getActivity(),
				R.style.statistics_order_data_tv), 12, 15,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvRemark.setText(spanText, TextView.BufferType.SPANNABLE);

		tvTodayData = (TextView) inflate.findViewById(R.id.tv_today_data);
		tvWeekData = (TextView) inflate.findViewById(R.id.tv_week_data);
		tvMonthData = (TextView) inflate.findViewById(R.id.tv_month_data);
		tvAllData = (TextView) inflate.findViewById(R.id.tv_all_data);

		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getNetWork();
	}

	/**
	 * Loading more does nothing on this screen.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void getOrderDataSuccess(OrderData orderData) {
		this.orderData = orderData;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getOrderDataFailed(String strResult) {
		// The message goes into a field before posting so that handler case 0 can read it.
		strMessage = strResult;
		handler.sendEmptyMessage(0);
	}



}
