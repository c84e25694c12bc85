/*
 * Holds one delivery address record in plain mutable fields. The constructor fills all eight
 * values at once, and each getter returns the stored value while each setter replaces it, with no
 * checks.
 */
package com.seldavik.entity;

public class AddressDetails {

	/**
	 * Stored as a String rather than a boolean, so callers compare text values; nothing here
	 * limits which strings are accepted.
	 */
	private String isDefault;// 收货地址类型
	private int receiverID;// 收货人ID
	private String contractNum;// 合同号
	private String receiverName;// 收货人姓名
	private String receiverGovAreaName;// 省市地区
	/**
	 * A long while receiverID is an int; the area name and this ID are set separately, and this
	 * class does not keep them in step.
	 */
	private long receiverGovAreaID;// 省市地区编号
	private String receiverAddress;// 详细地址
	private String receiverPhone;// 手机号

	/**
	 * Several String parameters sit next to each other, such as receiverName and
	 * receiverGovAreaName, so swapped arguments still compile.
	 */
	public AddressDetails(String isDefault, int receiverID, String contractNum, String receiverName,
			String receiverGovAreaName, long receiverGovAreaID, String receiverAddress, String receiverPhone) {
		super();
		this.isDefault = isDefault;
		this.receiverID = receiverID;
		this.contractNum = contractNum;
		this.receiverName = receiverName;
		this.receiverGovAreaName = receiverGovAreaName;
		this.receiverGovAreaID = receiverGovAreaID;
		this.receiverAddress = receiverAddress;
		this.receiverPhone = receiverPhone;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public int getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(int receiverID) {
		this.receiverID = receiverID;
	}

	public String getContractNum() {
		return contractNum;
	}

	public void setContractNum(String contractNum) {
		this.contractNum = contractNum;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverGovAreaName() {
		return receiverGovAreaName;
	}

	public void setReceiverGovAreaName(String receiverGovAreaName) {
		this.receiverGovAreaName = receiverGovAreaName;
	}

	public long getReceiverGovAreaID() {
		return receiverGovAreaID;
	}

	public void setReceiverGovAreaID(long receiverGovAreaID) {
		this.receiverGovAreaID = receiverGovAreaID;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

}
