/*
 * Sends a location report packet and only logs whether the server accepted it. There is no
 * delegate, so callers get no feedback. parseProtocol can be called without any setup beyond the
 * packet fields.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolLocation extends ProtocolBase {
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
				// Success and failure are written to the log only; no other state changes.
				if ("00".equals(resCode)) {
					Log.i("Location", "成功!");
				} else {
					Log.i("Location", "失败!");
				}
			} catch (JSONException e) {
				// A malformed reply is printed and otherwise ignored.
				e.printStackTrace();
			}			
		} else {
			Log.i("Location", "失败!");
		}
		// Always false, and nothing else reports the outcome.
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
}
