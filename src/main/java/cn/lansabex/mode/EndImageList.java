/*
 * Serializable pair of strings describing one order image, with getters and setters only.
 */
package cn.lansabex.mode;

import java.io.Serializable;

/**
 * 服务端返回的订单图片：imageId 为服务器图片名，imageOriPath 为上传时的本地路径
 */
public class EndImageList implements Serializable {

	/**
	 * A fixed value keeps serialized forms compatible when fields change.
	 */
	private static final long serialVersionUID = -1742186092465728815L;

	private String imageId;

	private String imageOriPath;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageOriPath() {
		return imageOriPath;
	}

	public void setImageOriPath(String imageOriPath) {
		this.imageOriPath = imageOriPath;
	}
}
