/*
 * Requests a user's evaluation data and maps the reply's root object onto a UserEvaluation model
 * for a delegate. The id, JSON body and MAC setters feed packageProtocol, which combines them with
 * the inherited PACKETS_TYPE and TYPE through Tools.getPacket. A res_code of "00" yields the model
 * and any other code forwards res_desc. Parse or reflection errors become ERROR, and the return
 * value is always false.
 */
package cn.lansabex.protocols;

import cn.lansabex.mode.UserEvaluation;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUserEvl extends ProtocolBase {
	public interface ProtocolUserEvlDelegate {
		public  void getUserEvlSuccess(UserEvaluation eval);
		public  void getUserEvlFailed(String resDesc);
	}
	
	public ProtocolUserEvl setDelegate(ProtocolUserEvlDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	private String Marked = null;
	private String JsonToStr = null;
	private String MAC = null;

	/**
	 * Stores Tools.getMarked of the id; without this call, the packet is built with null in that
	 * position.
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

	ProtocolUserEvlDelegate delegate;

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
				if("00".equals(resCode)){
					// The catches below for InstantiationException, IllegalAccessException and
					// InvocationTargetException exist because this reflective mapping call
					// declares them, and all of them end in the same ERROR callback.
					UserEvaluation orderEvl = JsonUtil.getModelFomJO(UserEvaluation.class,_jsonRoot);
					delegate.getUserEvlSuccess(orderEvl);
				}else{
					delegate.getUserEvlFailed(_jsonRoot.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getUserEvlFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getUserEvlFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getUserEvlFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getUserEvlFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getUserEvlFailed(ERROR);
			}
		} else {
			delegate.getUserEvlFailed(ERROR);
		}
		return false;
	}

	@Override
	public byte[] imageByte() {
		return null;
	}

}
