/*
 * Sends a login packet and maps the USEROBJECT in a successful reply into a UserInfo for a
 * ProtocolLoginDelegate. Callers set the delegate, Marked, the JSON body and MAC, send
 * packageProtocol() to getUrl(), then call parseProtocol with the reply. A null reply, a bad code
 * and every parsing error all end in getLoginFailed.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.mode.UserInfo;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolLogin extends ProtocolBase {
	/**
	 * Must be set before parseProtocol; every branch calls it.
	 */
	ProtocolLoginDelegate delegate;

	public ProtocolLogin setDelegate(ProtocolLoginDelegate delegate) {
		this.delegate = delegate;
		return this;
	}
	
	private String Marked;
	public void setMarked(String userid) {
		this.Marked = Tools.getMarked(userid);
	}
	
	private String JsonToStr;
	public void setJsonToStr(String jsonToStr) {
		this.JsonToStr = jsonToStr;
	}

	private String MAC;
	public void setMAC(String mAC){
		this.MAC = Tools.getMac(mAC);
	}

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public String packageProtocol() {
		return Tools.getPacket(PACKETS_TYPE, Marked, TYPE, JsonToStr,MAC);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			String strJson = Tools.getStrJson(strResponse);
			Log.e("strResponse",strJson);
			JSONObject _jsonRoot;
			try {
				_jsonRoot = new JSONObject(strJson);
				String resCode = _jsonRoot.getString("res_code");
				if ("00".equals(resCode)) {
					// JsonUtil builds a new UserInfo from USEROBJECT. A missing key throws
					// JSONException, and failures inside the mapping land in the reflective
					// catches. Both kinds report ERROR.
					UserInfo userInfo = JsonUtil.getModelFomJO(UserInfo.class, _jsonRoot.getJSONObject("USEROBJECT"));
					delegate.getLoginSuccess(userInfo);
				} else {
					delegate.getLoginFailed(_jsonRoot.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getLoginFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getLoginFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getLoginFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getLoginFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getLoginFailed(ERROR);
			}			
		} else {
			delegate.getLoginFailed(ERROR);
		}
		// Always false; callers learn the result from the delegate.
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

	public interface ProtocolLoginDelegate {

		public void getLoginSuccess(UserInfo userInfo);

		public void getLoginFailed(String msg);
	}
}
