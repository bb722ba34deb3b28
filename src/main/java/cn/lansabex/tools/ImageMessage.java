/*
 * Builds one image upload body. The header is a copy of the caller's JSON with request_flag added.
 */
package cn.lansabex.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传的请求体：4 字节大端长度 + UTF-8 的 JSON 头 {request_flag, image_type, image_name} + 图片字节
 */
public class ImageMessage {

	private String requestFlag = "";
	private JSONObject object = new JSONObject();
	private byte[] normalImage = new byte[0];

	/** 每次上传一个新对象，循环中的多次上传互不影响 */
	public static ImageMessage initialize() {
		return new ImageMessage();
	}

	public void setRequestFlag(String requestFlag) {
		this.requestFlag = requestFlag;
	}

	public void setObject(JSONObject object) {
		this.object = object;
	}

	public void setNormalImage(byte[] normalImage) {
		this.normalImage = normalImage;
	}

	public byte[] toByte() {
		try {
			// Copying the object through toString means adding request_flag does not change the
			// caller's JSONObject.
			JSONObject head = new JSONObject(object.toString());
			head.put("request_flag", requestFlag);
			byte[] headBytes = head.toString().getBytes("UTF-8");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// DataOutputStream writes the length big-endian, and it counts UTF-8 bytes, not
			// characters. For example, a 45-byte header is preceded by 00 00 00 2D, and each
			// Chinese character counts as 3 bytes.
			out.writeInt(headBytes.length);
			out.write(headBytes);
			out.write(normalImage);
			out.close();
			return bytes.toByteArray();
		} catch (JSONException e) {
			// Both failures are rethrown unchecked, so callers do not need a try block.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
