/*
 * Serializable record of update data: version text, date, int parameter version, download link, an
 * int flag and a description. Getter names differ from the field and setter names, so pairs must
 * be matched by field. For example, getIs_must returns what setIsUseable stored, and getVer_desc
 * returns varDesc.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class UpDataInfo implements Serializable{
  
	private static final long serialVersionUID = -2850787162163784493L;
	
    private String softVer;
	
	private String issueDate;
	
	private int paramVer;
	
	private String downUrl;
	
	private int isUseable;
	
	private String varDesc; 

	public String getSoft_ver() {
		return softVer;
	}

	public void setSoftVer(String softVer) {
		this.softVer = softVer;
	}

	public String getIssue_date() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public int getIs_must() {
		return isUseable;
	}

	public void setIsUseable(int isUseable) {
		this.isUseable = isUseable;
	}

	public String getDown_url() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getVer_desc() {
		return varDesc;
	}

	public void setVarDesc(String varDesc) {
		this.varDesc = varDesc;
	}

	public int getParam_ver() {
		return paramVer;
	}

	public void setParamVer(int paramVer) {
		this.paramVer = paramVer;
	}
	
	
}
