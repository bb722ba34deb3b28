/*
 * Packages a request and parses a reply that carries two order lists, both mapped to OrderInfo.
 * The delegate receives them together in one callback. The caller order is the same for every
 * protocol class: set the delegate and the three packet fields, send packageProtocol() to
 * getUrl(), then pass the reply to parseProtocol. Failures of any kind reach the delegate as one
 * message string.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolAllOrder extends ProtocolBase {
	/**
	 * Must be set before parseProtocol runs, because both the success branch and every failure
	 * branch call it.
	 */
	ProtocolAllOrderDelegate delegate;

	public ProtocolAllOrder setDelegate(ProtocolAllOrderDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	private String Marked;

	public void setMarked(String userid) {
		this.Marked = Tools.getMarked(userid);
	}

	private String JsonToStr;

	// 设置上传json
	public void setJsonToStr(String jsonToStr) {
		this.JsonToStr = jsonToStr;
	}

	private String MAC;

	public void setMAC(String mAC) {
		this.MAC = Tools.getMac(mAC);
	}

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public String packageProtocol() {
		// Marked, the JSON body and MAC stay null unless their setters ran first.
		return Tools.getPacket(PACKETS_TYPE, Marked, TYPE, JsonToStr, MAC);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			String strJson = Tools.getStrJson(strResponse);
			Log.e("strResponse", strJson);
			JSONObject _jsonRoot;
			try {
				_jsonRoot = new JSONObject(strJson);
				String resCode = _jsonRoot.getString("res_code");
				if ("00".equals(resCode)) {
					// Both arrays must be present. If either key is missing, getJSONArray throws
					// JSONException and the delegate gets ERROR rather than a partial result. The
					// keys must match the server's spelling exactly.
					ArrayList<OrderInfo> handleOrders = (ArrayList<OrderInfo>) JsonUtil
							.getListFromJA(OrderInfo.class,
									_jsonRoot.getJSONArray("hendle_order_list"));
					ArrayList<OrderInfo> recOrder = (ArrayList<OrderInfo>) JsonUtil
							.getListFromJA(OrderInfo.class,
									_jsonRoot.getJSONArray("reception_order_list"));
					delegate.getAllOrderSuccess(handleOrders,recOrder);
				} else {
					delegate.getAllOrderFailed(_jsonRoot
							.getString("res_desc"));
				}
			} catch (JSONException e) {
				// The reflective exception types below come from JsonUtil building OrderInfo
				// objects. Each is printed and mapped to the same ERROR text, so callers cannot
				// tell them apart.
				e.printStackTrace();
				delegate.getAllOrderFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getAllOrderFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getAllOrderFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getAllOrderFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getAllOrderFailed(ERROR);
			}
		} else {
			delegate.getAllOrderFailed(ERROR);
		}
		// Always false; the delegate is the only channel for the result.
		return false;
	}

	@Override
	public JSONObject jsonObject() {
		return null;
	}

	@Override
	public byte[] imageByte() {
		return null;
	}

	public interface ProtocolAllOrderDelegate {

		public void getAllOrderSuccess(ArrayList<OrderInfo> handleOrders,ArrayList<OrderInfo> recOrder);

		public void getAllOrderFailed(String msg);

	}
}
