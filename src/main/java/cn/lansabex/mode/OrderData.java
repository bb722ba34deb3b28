/*
 * Serializable set of four int order totals: day, recent, month and all time. Each is stored and
 * returned as given, with no check that a shorter period fits inside a longer one.
 */
package cn.lansabex.mode;

import java.io.Serializable;

/**
 * 月,日,所有,近期订单总额
 */
public class OrderData implements Serializable{

	
	
	private static final long serialVersionUID = -5238757859075313293L;
	
	
	private int day_order_total;
	
	/**
	 * The span meant by "recently" is not defined in this class; it holds only the number it is
	 * given.
	 */
	private int recently_order_total;
	
	private int month_order_total;
	
	private int all_order_total;

	
	public int getDay_order_total() {
		return day_order_total;
	}

	public void setDay_order_total(int day_order_total) {
		this.day_order_total = day_order_total;
	}

	public int getRecently_order_total() {
		return recently_order_total;
	}

	public void setRecently_order_total(int recently_order_total) {
		this.recently_order_total = recently_order_total;
	}

	public int getMonth_order_total() {
		return month_order_total;
	}

	public void setMonth_order_total(int month_order_total) {
		this.month_order_total = month_order_total;
	}

	public int getAll_order_total() {
		return all_order_total;
	}

	public void setAll_order_total(int all_order_total) {
		this.all_order_total = all_order_total;
	}
	
}
