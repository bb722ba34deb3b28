/*
 * Plain holder of a push alert's text and the time it was received. PushReceiver formats the time
 * as yyyy-MM-dd HH:mm, and MessageActivity joins time and text with a newline.
 */
package cn.lansabex.mode;

import java.io.Serializable;

/**
 * 收到的推送消息，按用户存在 SQLite 中，消息页列出
 */
public class PushMessage implements Serializable {

	private static final long serialVersionUID = 6120938273519180241L;

	private String message;

	private String time;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
