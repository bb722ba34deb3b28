/*
 * Sends a password-change request and reports a bare success or a failure message to a
 * ProtocolChangePwdDelegate. The request body is whatever JSON text the caller supplies through
 * setJsonToStr. packageProtocol wraps it with Marked and MAC via Tools.getPacket, and
 * parseProtocol reads back only res_code and res_desc.
 */
package cn.lansabex.protocols;

import cn.lansabex.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolChangePwd extends ProtocolBase {
	ProtocolChangePwdDelegate delegate;

	public ProtocolChangePwd setDelegate(ProtocolChangePwdDelegate delegate) {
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
		// Fields whose setters were never called are packed as null.
		return Tools.getPacket(PACKETS_TYPE, Marked, TYPE, JsonToStr,MAC);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			String strJson = Tools.getStrJson(strResponse);
			JSONObject _jsonRoot;
			try {
				_jsonRoot = new JSONObject(strJson);
				// Only res_code is read on success. With no model mapping, JSONException is the
				// only failure caught, and unlike most protocols the reply is not logged.
				String resCode = _jsonRoot.getString("res_code");
				if ("00".equals(resCode)) {
					delegate.getChangePwdSuccess();
				} else {
					delegate.getChangePwdFailed(_jsonRoot
							.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getChangePwdFailed(ERROR);
			}			
		} else {
			delegate.getChangePwdFailed(ERROR);
		}
		
		// Always false regardless of outcome.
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
	
	public interface ProtocolChangePwdDelegate {

		public void getChangePwdSuccess();

		public void getChangePwdFailed(String msg);
	}
}
