/*
 * Holds one watch's attributes as plain strings, filled field by field through setters, with no
 * logic of its own. Every field stays a String, including numeric-looking ones such as age, height
 * and weight, so no parsing or range checks happen here. A field that is never set stays null.
 * Setter names mirror the field names exactly, including the spelling categroy.
 */
package com.example.shoubiao.info;

/**
 * A watch as util/MyJson reads it from the server's JSON.
 */
public class Device {
	private String id;
	private String age;
	private String availableDate;
	private String categroy;
	/**
	 * The created and updated values are kept as the raw strings they arrive as, not as parsed
	 * dates.
	 */
	private String createdBy;
	private String createdDate;
	private String deleteFlag;
	private String deviceName;
	private String deviceType;
	private String deviceVersion;
	private String gender;
	private String height;
	private String imei;
	private String imsi;
	private String loginId;
	private String manufacturer;
	private String phone;
	private String protocolVersion;
	private String softwareVersion;
	private String state;
	/**
	 * state and status are separate fields with separate setters, and nothing here relates one to
	 * the other.
	 */
	private String status;
	private String updatedBy;
	private String updatedDate;
	private String weight;

	public void setId(String id) {
		this.id = id;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAvailableDate(String availableDate) {
		this.availableDate = availableDate;
	}

	public void setCategroy(String categroy) {
		this.categroy = categroy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
