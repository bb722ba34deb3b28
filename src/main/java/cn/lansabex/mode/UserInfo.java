/*
 * Serializable profile of one user: an int level, a work flag, name, id and phone, three avatar
 * fields, and two parallel groups of four vehicle fields. One group describes the fixed vehicle
 * and the other the vehicle currently in use. Every value is stored and returned as given. Nothing
 * here keeps the two groups consistent or requires the using vehicle to match the fixed one.
 */
package cn.lansabex.mode;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 4907399396565165280L;

	/**
	 * 等级
	 */
	private int level;

	/**
	 * 工作状态
	 */
	private String workFlag;

	/**
	 * 用户名字
	 */
	private String userName;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 用户电话
	 */
	private String phone;

	/**
	 * 用户头像名称
	 */
	private String imageName;

	/**
	 * 用户头像服务器URL
	 */
	private String imagePath;

	/**
	 * 用户头像原图URL
	 */
	private String imageOriPath;

	/**
	 * 固定车描述
	 */
	private String fixedCarDesc;

	/**
	 * 固定车id
	 */
	private String fixedCarId;

	/**
	 * 固定车型
	 */
	private String fixedCarType;

	/**
	 * 固定车牌
	 */
	private String fixedCarNumber;

	/**
	 * 当前工作车描述
	 */
	private String usingCarDesc;

	/**
	 * 当前工作车id
	 */
	private String usingCarId;

	/**
	 * 当前工作车型
	 */
	private String usingCarType;

	/**
	 * 当前工作车牌
	 */
	private String usingCarNumber;
	
	
	/**
	 * Defaults to 0 until set; no range is enforced on the level.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * The work state is free text; its allowed values are not defined in this class.
	 */
	public String getWorkFlag() {
		return workFlag;
	}

	public void setWorkFlag(String workFlag) {
		this.workFlag = workFlag;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * imagePath and imageOriPath are independent strings; setting imageName does not derive either
	 * path.
	 */
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageOriPath() {
		return imageOriPath;
	}

	public void setImageOriPath(String imageOriPath) {
		this.imageOriPath = imageOriPath;
	}

	public String getFixedCarDesc() {
		return fixedCarDesc;
	}

	public void setFixedCarDesc(String fixedCarDesc) {
		this.fixedCarDesc = fixedCarDesc;
	}

	public String getFixedCarId() {
		return fixedCarId;
	}

	public void setFixedCarId(String fixedCarId) {
		this.fixedCarId = fixedCarId;
	}

	public String getFixedCarType() {
		return fixedCarType;
	}

	public void setFixedCarType(String fixedCarType) {
		this.fixedCarType = fixedCarType;
	}

	public String getFixedCarNumber() {
		return fixedCarNumber;
	}

	public void setFixedCarNumber(String fixedCarNumber) {
		this.fixedCarNumber = fixedCarNumber;
	}

	/**
	 * Each of the four using* fields is set separately, so a partial update can leave description,
	 * id, type and number describing different vehicles.
	 */
	public String getUsingCarDesc() {
		return usingCarDesc;
	}

	public void setUsingCarDesc(String usingCarDesc) {
		this.usingCarDesc = usingCarDesc;
	}

	public String getUsingCarId() {
		return usingCarId;
	}

	public void setUsingCarId(String usingCarId) {
		this.usingCarId = usingCarId;
	}

	public String getUsingCarType() {
		return usingCarType;
	}

	public void setUsingCarType(String usingCarType) {
		this.usingCarType = usingCarType;
	}

	public String getUsingCarNumber() {
		return usingCarNumber;
	}

	/**
	 * Setters only assign values; a serialized copy carries all sixteen fields, including any left
	 * null.
	 */
	public void setUsingCarNumber(String usingCarNumber) {
		this.usingCarNumber = usingCarNumber;
	}
}
