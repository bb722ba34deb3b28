/*
 * Uploads one image as raw bytes and reports the server-assigned id, original path and type to a
 * delegate. Unlike packet-based requests, packageProtocol returns null and the payload comes from
 * imageByte, so setImage must run before sending. parseProtocol always returns false and triggers
 * exactly one callback.
 */
package cn.lansabex.protocols;

import android.util.Log;

import cn.lansabex.tools.ImageMessage;
import cn.lansabex.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUploadPhoto extends ProtocolBase {
	
	public interface UploadPhotoDelegate {
		public  void getUpLoadSuccess(String image_id,String image_ori_path,String image_type);
		public  void getUpLoadFailed(String resDesc);
	}
	
	public ProtocolUploadPhoto setDelegate(UploadPhotoDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	/**
	 * Stays null until setImage is called; while it is null, imageByte returns null instead of
	 * converting anything.
	 */
	private ImageMessage image = null;
	
	public void setImage(ImageMessage image){
		this.image = image;
	}

	UploadPhotoDelegate delegate;

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public JSONObject jsonObject() {
		return null;
	}

	@Override
	public byte[] imageByte() {
		//以字节为单位，将图片转换成byte数组
		return image!=null?image.toByte():null;
	}


	
	@Override
	public String packageProtocol() {
		return null;
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		if (strResponse != null) {
			Log.e("strResponse", strResponse);
			String strJson = Tools.getStrJson(strResponse);
			try {
				JSONObject _jsonRoot = new JSONObject(strJson);
				String resultCode = _jsonRoot.getString("res_code");
				if("00".equals(resultCode)){
					// image_ori_path is optional and falls back to an empty string, while image_id
					// and image_type are required. If either is missing, the JSONException path
					// reports ERROR.
					String oriPath = "";
					if(_jsonRoot.has("image_ori_path")){
						oriPath = _jsonRoot.getString("image_ori_path");
					}
					String image_id = _jsonRoot.getString("image_id");
					String image_type = _jsonRoot.getString("image_type");
					delegate.getUpLoadSuccess(image_id, oriPath, image_type);
					
				}else{
					delegate.getUpLoadFailed(_jsonRoot.getString("res_desc"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getUpLoadFailed(ERROR);
			}
		} else {
			delegate.getUpLoadFailed(ERROR);
		}
		return false;
	}

}
