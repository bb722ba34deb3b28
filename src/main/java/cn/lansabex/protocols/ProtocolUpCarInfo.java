/*
 * Uploads car information in a packet built from the id, JSON body and MAC set beforehand, and
 * reports acceptance to a delegate. packageProtocol combines those fields with the inherited
 * PACKETS_TYPE and TYPE through Tools.getPacket. parseProtocol makes exactly one callback and
 * always returns false.
 */
package cn.lansabex.protocols;

import cn.lansabex.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUpCarInfo extends ProtocolBase {
	public interface ProtocolUpCarInfoDelegate {
		public  void getUpCarInfoSuccess();
		public  void getUpCarInfoFailed(String resDesc);
	}
	
	public ProtocolUpCarInfo setDelegate(ProtocolUpCarInfoDelegate delegate) {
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

	/**
	 * Must be set before parseProtocol, since every branch calls it.
	 */
	ProtocolUpCarInfoDelegate delegate;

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
			try {
				JSONObject _jsonRoot = new JSONObject(strJson);
				String resCode = _jsonRoot.getString("res_code");
				// Success needs nothing but res_code "00"; any other code requires res_desc to be
				// present, or ERROR is reported instead.
				if("00".equals(resCode)){
					delegate.getUpCarInfoSuccess();
				}else{
					delegate.getUpCarInfoFailed(_jsonRoot.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getUpCarInfoFailed(ERROR);
			}
		} else {
			delegate.getUpCarInfoFailed(ERROR);
		}
		return false;
	}

	@Override
	public byte[] imageByte() {
		return null;
	}

}
