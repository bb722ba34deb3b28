/*
 * Shows the current user's counts of good, bad and not-yet-given evaluations, requested with
 * message id 500003. The first request runs in onResume, once per instance and only after other
 * code has set the static isResume flag. Pulling down sends the request again, and pulling up does
 * nothing. The delegate callbacks keep the result or the error text in fields and post a message.
 * The handler then closes the progress dialog, ends the pull animation, and writes the counts or
 * shows a toast.
 */
package cn.lansabex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lansabex.application.SdsApplication;
import cn.lansabex.mode.UserEvaluation;
import cn.lansabex.protocols.ProtocolUserEvl;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.MyProgressDialog;
import cn.lansabex.view.PullToRefreshLayout;
import cn.lansabex.yrkj.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerReviewsFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener,
		ProtocolUserEvl.ProtocolUserEvlDelegate {
	private PullToRefreshLayout refreshLayout;
	private MyProgressDialog progressDialog;
	private TextView tvGood;
	private TextView tvBad;
	private TextView tvNot;
	private UserEvaluation userEvaluation;
	private String errorMessage;
	/**
	 * Static and shared by all instances. findView clears it, so the first load waits until other
	 * code sets it to true.
	 */
	public static boolean isResume = false;
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_statistics_customerreviews_layout, null);
		findView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isResume && isFirst) {
			isFirst = false;
			// Replaces the dialog made in findView before showing it.
			progressDialog = MyProgressDialog.createDialog(getActivity());
			progressDialog.show();
			getNetWork();
		}

	}

	/**
	 * The user id is sent both as the marked value and as identity_id in the body.
	 */
	private void getNetWork() {
		ProtocolUserEvl protocolUserEvl = new ProtocolUserEvl()
				.setDelegate(this);
		protocolUserEvl.setMAC("");
		protocolUserEvl.setMarked(Tools.getInstance().getUserId());
		JSONObject jsonObject = Tools.getJson();
		try {
			jsonObject.put("messageid", "500003");
			jsonObject.put("identity_id", Tools.getInstance().getUserId());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		protocolUserEvl.setJsonToStr(jsonObject.toString());
		new HttpsNetWork().send(protocolUserEvl, 1);

	}

	private void findView(View view) {
		isResume = false;
		progressDialog = MyProgressDialog.createDialog(getActivity());
		View layoutMenu = view.findViewById(R.id.layout_menu);
		// The menu area's height is set to the screen width as reported by SdsApplication.
		ViewGroup.LayoutParams params = layoutMenu.getLayoutParams();
		params.height = SdsApplication.getScreenWidth();
		layoutMenu.setLayoutParams(params);
		refreshLayout = ((PullToRefreshLayout) view
				.findViewById(R.id.refresh_view));

		tvGood = (TextView) view.findViewById(R.id.tv_good);
		tvBad = (TextView) view.findViewById(R.id.tv_bad);
		tvNot = (TextView) view.findViewById(R.id.tv_not);
		refreshLayout.setOnRefreshListener(this);

	}

	/**
	 * Re-sends the request without showing the dialog. The handler still cancels it and ends the
	 * pull animation, both on success and on failure.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getNetWork();
	}

	/**
	 * Left empty, so pulling up triggers no request.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void getUserEvlSuccess(UserEvaluation userEvaluation) {
		this.userEvaluation = userEvaluation;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void getUserEvlFailed(String message) {
		errorMessage = message;
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				refreshLayout.refreshFinish();
				MyToast.ShowMyToast(getActivity(), errorMessage);
				break;
			case 1:
				progressDialog.cancel();
				refreshLayout.refreshFinish();
				// A null result leaves the counts that were shown before.
				if (userEvaluation != null) {
					tvGood.setText(userEvaluation.getGood_evaluation_total()
							+ "");
					tvBad.setText(userEvaluation.getBad_evaluation_total() + "");
					tvNot.setText(userEvaluation.getNot_evaluation_total() + "");

				}
				break;
			default:
				break;
			}
		}

	};

}
