/*
 * Sends an upload request whose body comes from setJsonToStr and reports a plain success or
 * failure to a ProtocolImageUpDelegate. The packet is built by Tools.getPacket from Marked, the
 * JSON text and MAC. parseProtocol checks only res_code and res_desc. imageByte returns null here,
 * so the upload content travels only in the packet string.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolImageUp extends ProtocolBase {
	ProtocolImageUpDelegate delegate;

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

	public ProtocolImageUp setDelegate(ProtocolImageUpDelegate delegate) {
		this.delegate = delegate;
		return this;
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
			// Logs the raw reply before Tools.getStrJson runs, whereas the other protocols log the
			// extracted JSON.
			Log.e("strResponse",strResponse);
			String strJson = Tools.getStrJson(strResponse);
			JSONObject _jsonRoot;
			try {
				_jsonRoot = new JSONObject(strJson);
				String resCode = _jsonRoot.getString("res_code");
				if ("00".equals(resCode)) {
					// Success carries no payload back to the caller.
					delegate.getImageUpSuccess();
				} else {
					delegate.getImageUpFailed(_jsonRoot.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getImageUpFailed(ERROR);
			}			
		} else {
			delegate.getImageUpFailed(ERROR);
		}
		// Always false; the delegate reports the outcome.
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

	public interface ProtocolImageUpDelegate {
		public void getImageUpSuccess();

		public void getImageUpFailed(String msg);
	}
}
