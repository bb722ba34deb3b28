/*
 * Builds the request packet for one call to the shared URL and turns the server's reply into a
 * list of EndImageList records for a ProtocolAgencyDelegate. Callers set the delegate, Marked, the
 * JSON body and MAC through the setters, send packageProtocol() to getUrl(), and then hand the
 * reply to parseProtocol. parseProtocol reports the outcome only through the delegate.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.mode.EndImageList;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolAgencyOrder extends ProtocolBase {
	/**
	 * Every path through parseProtocol calls this delegate, so setDelegate must run before a reply
	 * is parsed.
	 */
	ProtocolAgencyDelegate delegate;

	public ProtocolAgencyOrder setDelegate(
			ProtocolAgencyDelegate delegate) {
		this.delegate = delegate;
		return this;
	}
	
	private String Marked;
	public void setMarked(String userid) {
		// Stores what Tools.getMarked derives from the user id, not the id itself.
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
		// Any field whose setter was never called is passed to Tools.getPacket as null.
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
				// Only the code "00" counts as success. Any other code forwards the server's
				// res_desc. A missing res_code or res_desc throws JSONException, which ends in
				// ERROR.
				if ("00".equals(resCode)) {
					ArrayList<EndImageList> imageLists = (ArrayList<EndImageList>) JsonUtil
							.getListFromJA(EndImageList.class, _jsonRoot.getJSONArray("CERTIFICATESLIST"));
					delegate.getAgencySuccess(imageLists);
				} else {
					delegate.getAgencyFailed(_jsonRoot
							.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getAgencyFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getAgencyFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getAgencyFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getAgencyFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getAgencyFailed(ERROR);
			}			
		} else {
			delegate.getAgencyFailed(ERROR);
		}
		// The result is always false, whatever happened, so callers must rely on the delegate
		// callbacks.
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

	public interface ProtocolAgencyDelegate {

		public void getAgencySuccess(ArrayList<EndImageList> imageLists);

		public void getAgencyFailed(String msg);

	}
}
