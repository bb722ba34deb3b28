/*
 * Serializable pairing of an int notification id with an order number string; the id is 0 and the
 * order number null until the setters run.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class NotifactionOrder implements Serializable{
 

	private static final long serialVersionUID = -4825773978732040455L;

	private int notifactionId;
	
	private String orderNo;

	
	public int getNotifactionId() {
		return notifactionId;
	}

	public void setNotifactionId(int notifactionId) {
		this.notifactionId = notifactionId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	
}
