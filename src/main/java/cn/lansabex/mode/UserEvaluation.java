/*
 * Serializable trio of evaluation totals: good, bad, and not yet evaluated. Each is held as a
 * string, so nothing here sums or checks them, and any arithmetic needs a parse first.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class UserEvaluation implements Serializable{

	private static final long serialVersionUID = 2885324620953708608L;
	
	/**
	 * 好评总数
	 */
	private String good_evaluation_total;
	
	/**
	 * 差评总数
	 */
	private String bad_evaluation_total;
	
	
	/**
	 * 未评价总数
	 */
	private String not_evaluation_total;

	
	public String getGood_evaluation_total() {
		return good_evaluation_total;
	}

	public void setGood_evaluation_total(String good_evaluation_total) {
		this.good_evaluation_total = good_evaluation_total;
	}

	public String getBad_evaluation_total() {
		return bad_evaluation_total;
	}

	public void setBad_evaluation_total(String bad_evaluation_total) {
		this.bad_evaluation_total = bad_evaluation_total;
	}

	/**
	 * Null until set; this total is never derived from the other two.
	 */
	public String getNot_evaluation_total() {
		return not_evaluation_total;
	}

	public void setNot_evaluation_total(String not_evaluation_total) {
		this.not_evaluation_total = not_evaluation_total;
	}
	
	
}
