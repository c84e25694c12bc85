/*
 * Represents one node in a region hierarchy: fatherID holds the parent region's govAreaID, so a
 * tree can be built by matching those two values.
 */
package com.seldavik.entity;

public class MyArea {

	private String govAreaName;//地区名称
	/**
	 * A long like govAreaID, so the two compare directly without conversion.
	 */
	private long fatherID;//区域父类地区ID
	private int cityId;//城市Id
	private int govAreaLevel;//地区等级--0国家1省级2市级0县(市区)
	private long govAreaID;//地区ID
	
	public String getGovAreaName() {
		return govAreaName;
	}
	public void setGovAreaName(String govAreaName) {
		this.govAreaName = govAreaName;
	}
	public long getFatherID() {
		return fatherID;
	}
	public void setFatherID(long fatherID) {
		this.fatherID = fatherID;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public int getGovAreaLevel() {
		return govAreaLevel;
	}
	public void setGovAreaLevel(int govAreaLevel) {
		this.govAreaLevel = govAreaLevel;
	}
	public long getGovAreaID() {
		return govAreaID;
	}
	public void setGovAreaID(long govAreaID) {
		this.govAreaID = govAreaID;
	}	
	
	
}
