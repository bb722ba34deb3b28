/*
 * Android Parcelable snapshot of one order: twenty-two string fields covering the order, customer,
 * vehicle, addresses, status, amount, remarks, push and send types, and contact details. The
 * accessors only store and return values. writeToParcel flattens every field into a Parcel, and
 * CREATOR rebuilds a fresh object by reading the same fields back in the same order, so the object
 * can be passed between Android components.
 */
package cn.lansabex.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Uses Parcelable rather than Serializable, so copying depends entirely on writeToParcel and
 * CREATOR staying in step.
 */
public class OrderInfo implements Parcelable {

	private static final long serialVersionUID = 7156840427670975700L;

	// 订单id
	private String orderNo;

	// 订单类型
	private String orderType;

	// 客户名字
	private String customerName;

	// 用户联系号码
	private String telNo;

	// 车牌
	private String carNumber;

	// 创建时间
	private String createTime;

	// 状态
	private String status;

	// 金额
	private String orderAmt;

	// 车型
	private String carDesc;

	// 地址
	private String address;

	// 救援地址
	private String jdAddr;

	// 已拖车到地址
	private String wdAddr;

	// 订单备注
	private String orderRemark;

	// 用户评价级别
	private String evaluation_level;

	// 推送类型
	private String orderPushType;

	// 信息描述
	private String informationDesc;

	// 读秒id
	private String seqId;

	// 单子类型(接单发送类型)
	private String sendType;

	// 目的地描述
	private String destinationDesc;

	// 联系人姓名
	private String contactName;

	// 联系人电话
	private String contactTel;

	// 主要订单类型
	private String orderMainType;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The amount is kept as text; no number parsing or format check happens in this class.
	 */
	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	public String getCarDesc() {
		return carDesc;
	}

	public void setCarDesc(String carDesc) {
		this.carDesc = carDesc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getJdAddr() {
		return jdAddr;
	}

	public void setJdAddr(String jdAddr) {
		this.jdAddr = jdAddr;
	}

	public String getWdAddr() {
		return wdAddr;
	}

	public void setWdAddr(String wdAddr) {
		this.wdAddr = wdAddr;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	/**
	 * The level is a string here, unlike the int level in Evaluation; no conversion between the
	 * two happens in this class.
	 */
	public String getEvaluation_level() {
		return evaluation_level;
	}

	public void setEvaluation_level(String evaluation_level) {
		this.evaluation_level = evaluation_level;
	}

	public String getOrderPushType() {
		return orderPushType;
	}

	public void setOrderPushType(String orderPushType) {
		this.orderPushType = orderPushType;
	}

	public String getInformationDesc() {
		return informationDesc;
	}

	public void setInformationDesc(String informationDesc) {
		this.informationDesc = informationDesc;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getDestinationDesc() {
		return destinationDesc;
	}

	public void setDestinationDesc(String destinationDesc) {
		this.destinationDesc = destinationDesc;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getOrderMainType() {
		return orderMainType;
	}

	public void setOrderMainType(String orderMainType) {
		this.orderMainType = orderMainType;
	}

	/**
	 * Only strings are written, with no file descriptors or other special objects, so no content
	 * flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all twenty-two fields as strings. The first eighteen go in alphabetical order of
	 * field name, from address to wdAddr, and then come destinationDesc, contactName, contactTel
	 * and orderMainType. A Parcel carries no field names, so createFromParcel must read in exactly
	 * this sequence. Swapping two lines on one side only would silently load, for example, carDesc
	 * into address.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(carDesc);
		dest.writeString(carNumber);
		dest.writeString(createTime);
		dest.writeString(customerName);
		dest.writeString(evaluation_level);
		dest.writeString(informationDesc);
		dest.writeString(jdAddr);
		dest.writeString(orderAmt);
		dest.writeString(orderNo);
		dest.writeString(orderPushType);
		dest.writeString(orderRemark);
		dest.writeString(orderType);
		dest.writeString(sendType);
		dest.writeString(seqId);
		dest.writeString(status);
		dest.writeString(telNo);
		dest.writeString(wdAddr);
		// Any new field must be appended after orderMainType here and read at the same position in
		// createFromParcel, or every later field shifts by one.
		dest.writeString(destinationDesc);
		dest.writeString(contactName);
		dest.writeString(contactTel);
		dest.writeString(orderMainType);
	}

	/**
	 * Android looks up this public static field by the exact name CREATOR to rebuild the class
	 * from a parcel.
	 */
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel source) {
			// Fields are assigned directly rather than through setters; a null written by
			// writeString comes back as null from readString.
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.address = source.readString();
			orderInfo.carDesc = source.readString();
			orderInfo.carNumber = source.readString();
			orderInfo.createTime = source.readString();
			orderInfo.customerName = source.readString();
			orderInfo.evaluation_level = source.readString();
			orderInfo.informationDesc = source.readString();
			orderInfo.jdAddr = source.readString();
			orderInfo.orderAmt = source.readString();
			orderInfo.orderNo = source.readString();
			orderInfo.orderPushType = source.readString();
			orderInfo.orderRemark = source.readString();
			orderInfo.orderType = source.readString();
			orderInfo.sendType = source.readString();
			orderInfo.seqId = source.readString();
			orderInfo.status = source.readString();
			orderInfo.telNo = source.readString();
			orderInfo.wdAddr = source.readString();
			// These last four reads mirror the four writes that follow wdAddr in writeToParcel.
			orderInfo.destinationDesc = source.readString();
			orderInfo.contactName = source.readString();
			orderInfo.contactTel = source.readString();
			orderInfo.orderMainType = source.readString();
			return orderInfo;
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

}
