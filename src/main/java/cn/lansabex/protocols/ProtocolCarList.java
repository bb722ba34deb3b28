/*
 * Requests the user's car list, parses the car_list array into CarInfo objects and replaces the
 * locally stored copy before notifying the delegate. Setters fill the packet fields,
 * packageProtocol builds the request for getUrl(), and parseProtocol handles the reply. The
 * database work runs inside parseProtocol on the caller's thread, using the SQLTools and Tools
 * singletons.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.mode.CarInfo;
import cn.lansabex.tools.JsonUtil;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolCarList extends ProtocolBase {
	/**
	 * Called on every outcome, so setDelegate must precede parseProtocol.
	 */
	ProtocolCarListDelegate delegate;

	public ProtocolCarList setDelegate(ProtocolCarListDelegate delegate) {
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
					// A missing car_list key throws JSONException before any database change, so
					// the stored rows stay untouched on that failure.
					ArrayList<CarInfo> carInfos = (ArrayList<CarInfo>) JsonUtil
							.getListFromJA(CarInfo.class, _jsonRoot.getJSONArray("car_list"));
					// Clears this user's CarInfo rows before inserting, so the table holds only
					// the latest list. An empty car_list leaves the table empty. The user id comes
					// from the Tools singleton, not from Marked.
					SQLTools.getInstance().clearTab(CarInfo.class,SQLTools.getInstance().getDB(),Tools.getInstance().getUserId());
					SQLTools.getInstance().insert(carInfos,Tools.getInstance().getUserId(),SQLTools.getInstance().getDB());
					// The delegate hears of success only after the local copy has been rewritten.
					delegate.getCarListSuccess(carInfos);
				} else {
					delegate.getCarListFailed(_jsonRoot
							.getString("res_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getCarListFailed(ERROR);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				delegate.getCarListFailed(ERROR);
			} catch (InstantiationException e) {
				e.printStackTrace();
				delegate.getCarListFailed(ERROR);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				delegate.getCarListFailed(ERROR);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				delegate.getCarListFailed(ERROR);
			}			
		} else {
			delegate.getCarListFailed(ERROR);
		}
		// Always false; outcomes are reported only through the delegate.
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

	public interface ProtocolCarListDelegate {

		public void getCarListSuccess(ArrayList<CarInfo> carInfos);

		public void getCarListFailed(String msg);

	}
}
