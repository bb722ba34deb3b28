/*
 * Fetches order counts and converts the reply into an OrderNum model delivered to a delegate.
 * Callers set the id, JSON body and MAC, then packageProtocol joins them with the inherited
 * PACKETS_TYPE and TYPE through Tools.getPacket. On parsing, res_code "00" builds the model from
 * the root object and any other code forwards res_desc. Malformed JSON or reflection errors during
 * mapping become ERROR, and parseProtocol always returns false.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.mode.OrderNum;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolOrderNum extends ProtocolBase {
	public interface ProtocolOrderNumDelegate {
		public  void getOrderNumSuccess(OrderNum OrderNum);
		public  void getOrderNumFailed(String resDesc);
	}

	public ProtocolOrderNum setDelegate(ProtocolOrderNumDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	private String Marked = null;
	private String JsonToStr = null;
	private String MAC = null;

	public void setMarked(String userid) {
		this.Marked = Tools.getMarked(userid);
	}

	public void setJsonToStr(String jsonToStr) {
		JsonToStr = jsonToStr;
	}

	/**
	 * The MAC is stored after passing through Tools.getMac, so a later packageProtocol call sends
	 * that form.
	 */
	public void setMAC(String mAC) {
		MAC = Tools.getMac(mAC);
	}

	ProtocolOrderNumDelegate delegate;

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

	@Override
	public boolean parseProtocol(String strResponse) {

		if (strResponse != null) {
			String strJson = Tools.getStrJson(strResponse);
			// The extracted JSON is logged at error level on every call, whether or not the
			// request succeeded.
			Log.e("strResponse", strJson);
			try {
				JSONObject _jsonRoot = new JSONObject(strJson);
				String resCode = _jsonRoot.getString("res_code");
				if("00".equals(resCode)){
					OrderNum mOrderNum = JsonUtil.getModelFomJO(OrderNum.class,_jsonRoot);
					delegate.getOrderNumSuccess(mOrderNum);
				}else{
					// If res_desc is absent, getString throws and the catch below reports ERROR
					// instead of the server's text.
					delegate.getOrderNumFailed(_jsonRoot.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getOrderNumFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getOrderNumFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getOrderNumFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getOrderNumFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getOrderNumFailed(ERROR);
			}
		} else {
			delegate.getOrderNumFailed(ERROR);
		}
		return false;
	}

	@Override
	public byte[] imageByte() {
		return null;
	}

}
