/*
 * Checks for an application update and passes the version details, or null when there is none, to
 * a delegate. Callers set the id, JSON body and MAC before packageProtocol, which joins them with
 * the inherited PACKETS_TYPE and TYPE through Tools.getPacket. parseProtocol reads res_code, then
 * reparses the app_version value as its own JSON object and maps it onto UpDataInfo. Every path
 * ends in exactly one delegate callback, and the method always returns false.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.mode.UpDataInfo;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 软件升级
 */
public class ProtocolUpData extends ProtocolBase {

	public interface ProtocolUpDataDelegate {
		public void getUpDataSuccess(UpDataInfo upDatainfo);

		public void getUpDataFailed(String resDesc);
	}

	public ProtocolUpData setDelegate(ProtocolUpDataDelegate delegate) {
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

	ProtocolUpDataDelegate delegate;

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
			Log.e("strResponse", strJson);
			try {
				// nextValue returns whatever value the text begins with, so the reply must start
				// with a JSON object for the cast to hold.
				JSONTokener jsonTokener = new JSONTokener(strJson);
				JSONObject _jsonRoot = (JSONObject) jsonTokener.nextValue();
				String resultCode = _jsonRoot.getString("res_code");
				if ("00".equals(resultCode)) {
					// getString yields the value's text whether app_version arrives as a nested
					// object or as a quoted JSON string, which is why it is parsed again below.
					String VERINFO = _jsonRoot
							.getString("app_version");
					JSONTokener tokener = new JSONTokener(VERINFO);
					JSONObject object = (JSONObject) tokener.nextValue();
					// Mapping runs before the emptiness test, and that test compares raw text.
					// Only the exact string {} counts as no update, so {"ver":""}, or a quoted "{
					// }" that contains a space, is delivered as a model.
					UpDataInfo modelFomJO = JsonUtil.getModelFomJO(
							UpDataInfo.class, object);
					// an empty version object means no update is available
					if ("{}".equals(VERINFO)) {
						delegate.getUpDataSuccess(null);
					} else {
						delegate.getUpDataSuccess(modelFomJO);
					}

				} else {
					delegate.getUpDataFailed(_jsonRoot
							.getString("res_desc"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getUpDataFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getUpDataFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getUpDataFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getUpDataFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getUpDataFailed(ERROR);
			}
		} else {
			delegate.getUpDataFailed(ERROR);
		}
		return false;
	}

	@Override
	public byte[] imageByte() {
		return null;
	}

}
