/*
 * Describes one picture uploaded for an application, linked to it through applyCode, with a long
 * picID, upload time, file path and a text delete flag; the getters and setters only read and
 * write these fields.
 */
package com.seldavik.entity;

public class PicApply {

	private long picID; // O    机器自动维护
	private String applyCode; // M    电子照片申请申请编号
	private String picUploadTime; // M    照片上传时间
	private String picUrl; // M    照片文件路径
	private String isDelete; //0-未删除  1-已删除
	
	public long getPicID() {
		return picID;
	}
	public void setPicID(long picID) {
		this.picID = picID;
	}
	public String getApplyCode() {
		return applyCode;
	}
	public void setApplyCode(String applyCode) {
		this.applyCode = applyCode;
	}
	public String getPicUploadTime() {
		return picUploadTime;
	}
	public void setPicUploadTime(String picUploadTime) {
		this.picUploadTime = picUploadTime;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}
	
}
