/*
 * Sends a work-status request and hands the server's work_flag string to a delegate. The setters
 * fill the id, JSON body and MAC that packageProtocol joins with the inherited PACKETS_TYPE and
 * TYPE via Tools.getPacket. parseProtocol logs the raw response, makes one callback and always
 * returns false.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolWork extends ProtocolBase {
	public interface ProtocolWorkDelegate {
		/**
		 * workFlag is passed through as the server's text, with no conversion or check.
		 */
		public  void getWorkSuccess(String workFlag);
		public  void getWorkFailed(String resDesc);
	}
	
	public ProtocolWork setDelegate(ProtocolWorkDelegate delegate) {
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

	public void setMAC(String mAC) {
		MAC = Tools.getMac(mAC);
	}

	ProtocolWorkDelegate delegate;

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
			Log.e("strResponse", strResponse);
			String strJson = Tools.getStrJson(strResponse);
			try {
				JSONObject _jsonRoot = new JSONObject(strJson);
				String resCode = _jsonRoot.getString("res_code");
				if("00".equals(resCode)){
					// work_flag must be present on success; a reply of {"res_code":"00"} alone
					// throws here and is reported through getWorkFailed with ERROR.
					delegate.getWorkSuccess(_jsonRoot.getString("work_flag"));
				}else{
					delegate.getWorkFailed(_jsonRoot.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getWorkFailed(ERROR);
			}
		} else {
			delegate.getWorkFailed(ERROR);
		}
		return false;
	}

	@Override
	public byte[] imageByte() {
		return null;
	}

}
