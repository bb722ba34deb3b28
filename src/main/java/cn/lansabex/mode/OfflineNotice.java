/*
 * Serializable pairing of an int notification id with a message string, kept and returned
 * unchanged; the id is 0 and the message null until set.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class OfflineNotice implements Serializable{
 

	private static final long serialVersionUID = -6649137827722909097L;

	private int notifactionId;
	
	private String message;

	
	public int getNotifactionId() {
		return notifactionId;
	}

	public void setNotifactionId(int notifactionId) {
		this.notifactionId = notifactionId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	
}
