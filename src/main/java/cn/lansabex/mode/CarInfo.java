/*
 * Serializable holder of four car fields. Per the class comment, the field names double as server
 * keys and SQLite column names, so renaming a field changes both.
 */
package cn.lansabex.mode;

import java.io.Serializable;

/**
 * 车辆信息，字段名即服务端 car_list 的键，也是 SQLite 的列
 */
public class CarInfo implements Serializable {

	/**
	 * A fixed value keeps previously serialized instances readable after the class changes.
	 */
	private static final long serialVersionUID = 3829541617214521563L;

	private String carId;

	private String carNumber;

	private String carDesc;

	private String carType;

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarDesc() {
		return carDesc;
	}

	public void setCarDesc(String carDesc) {
		this.carDesc = carDesc;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}
}
