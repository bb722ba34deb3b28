/*
 * Builds the request packet for an order-list query and turns the server's reply into a list of
 * OrderInfo objects for a delegate. Callers set the user id, JSON body and MAC through the
 * setters. packageProtocol then combines them with the inherited PACKETS_TYPE and TYPE through
 * Tools.getPacket. parseProtocol makes exactly one delegate callback per call and always returns
 * false, so results reach the caller only through the delegate.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolOrder extends ProtocolBase {
	public interface ProtocolOrderDelegate {
		/**
		 * total and downloads come from the reply's own integer fields, not from the size of
		 * orderInfos.
		 */
		public  void getOrderSuccess(ArrayList<OrderInfo> orderInfos, int total,int downloads);
		public  void getOrderFailed(String resDesc);
	}

	public ProtocolOrder setDelegate(ProtocolOrderDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	private String Marked = null;
	private String JsonToStr = null;
	private String MAC = null;

	/**
	 * Stores the Tools.getMarked result rather than the raw id; until this runs, packageProtocol
	 * passes null in that position.
	 */
	public void setMarked(String userid) {
		this.Marked = Tools.getMarked(userid);
	}

	public void setJsonToStr(String jsonToStr) {
		JsonToStr = jsonToStr;
	}

	public void setMAC(String mAC) {
		MAC = Tools.getMac(mAC);
	}

	ProtocolOrderDelegate delegate;

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public JSONObject jsonObject() {
		return null;
	}

	@Override
	public String packageProtocol() {
		return Tools.getPacket(PACKETS_TYPE, Marked, TYPE, JsonToStr, MAC);
	}

	/**
	 * setDelegate must be called first, because every branch, including a null response, invokes
	 * the delegate.
	 */
	@Override
	public boolean parseProtocol(String strResponse) {

		if (strResponse != null) {
			String strJson = Tools.getStrJson(strResponse);
			Log.e("strResponse", strJson);
			try {
				JSONObject _jsonRoot = new JSONObject(strJson);
				String resCode = _jsonRoot.getString("res_code");
				if("00".equals(resCode)){
					JSONArray jsonArray = _jsonRoot.getJSONArray("ORDERLIST");
					ArrayList<OrderInfo> orderInfos = (ArrayList<OrderInfo>) JsonUtil.getListFromJA(OrderInfo.class,jsonArray);
					// total and downloads must both be present and numeric, or getInt throws and
					// the JSONException path reports ERROR instead of success.
					delegate.getOrderSuccess(orderInfos, _jsonRoot.getInt("total"),_jsonRoot.getInt("downloads"));
				}else{
					delegate.getOrderFailed(_jsonRoot.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getOrderFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getOrderFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getOrderFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getOrderFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getOrderFailed(ERROR);
			}
		} else {
			delegate.getOrderFailed(ERROR);
		}
		return false;
	}

	@Override
	public byte[] imageByte() {
		return null;
	}

}
