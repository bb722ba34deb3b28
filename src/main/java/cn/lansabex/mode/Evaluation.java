/*
 * Serializable holder for one evaluation: a free-text description, a string field for the
 * evaluation image and an int level. Each is set and read back unchanged through plain accessors.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class Evaluation implements Serializable{


	
	private static final long serialVersionUID = 7520159119553276568L;
	
	// 评价描述
	private String evaluationDesc;
	// 评价服务图片
	private String attchEvaluation;
	// 评价级别
	private int evaluationLevel;
	
	public String getEvaluationDesc() {
		return evaluationDesc;
	}

	public void setEvaluationDesc(String evaluationDesc) {
		this.evaluationDesc = evaluationDesc;
	}
	
	public String getAttchEvaluation() {
		return attchEvaluation;
	}

	public void setAttchEvaluation(String attchEvaluation) {
		this.attchEvaluation = attchEvaluation;
	}

	/**
	 * Returns 0 until the setter runs, since int fields start at 0.
	 */
	public int getEvaluationLevel() {
		return evaluationLevel;
	}

	public void setEvaluationLevel(int evaluationLevel) {
		this.evaluationLevel = evaluationLevel;
	}
	
}
