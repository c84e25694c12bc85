/*
 * Holds one photo application record: who applied and in which city, when it was applied for and
 * approved or refused, where it ships, its pictures and description, and the order it is tied to.
 * Every field is a String with a plain getter and setter. The class declares no constructor, so a
 * new instance starts with all nineteen fields null and is filled in one field at a time. Nothing
 * here links fields to each other, such as a refuse reason to a status code.
 */
package com.seldavik.entity;

public class PhotoOrderBean {

    private String applyCode;//   O  单号 (唯一标识)
    private String cityID;//    M  城市id
    private String fatherMemberID;//  C         M  上级ID
    private String memberID;//    M  会员ID
    /**
     * Times are plain strings, so sorting by them compares characters, which matches time order
     * only when every value uses the same fixed-width format.
     */
    private String applyTime;//    M  申请开启时间
    private String applyStatusCode;//   C   M  申请状态
    private String approveTime;//   C   M  审批处理时间
    private String approveUserID;//  C   M  审批处理人ID (对应总部用户表的ID)
    private String receiverName;//   C  M  收件人姓名
    private String receiverPhone;//  C   M  收件人联系电话
    private String receiverAddress;//   C   M  收件人详细地址
    private String receiverGovAreaID;//  C   M  收件人区域编码
    private String refuseReason;//   C  M  审批拒绝原因
    /**
     * A single picture path, kept apart from picApplyPicList; this class does not keep the two in
     * step.
     */
    private String picUrl;
    /**
     * The whole picture list sits in one String, so splitting it into entries is up to the code
     * that reads it.
     */
    private String picApplyPicList;//   C   照片申请时上传的电子照片图片列表
    private String description;//  C   M  照片申请时填写的描述
    private String orderCode;//  C   M  订单编号
    private String orderStatusCode;//  C   M  订单状态
    /**
     * Deletion flag held as text with no allowed values enforced here; an unset record reads null,
     * not any flag value.
     */
    private String isDelete;

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getFatherMemberID() {
        return fatherMemberID;
    }

    public void setFatherMemberID(String fatherMemberID) {
        this.fatherMemberID = fatherMemberID;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyStatusCode() {
        return applyStatusCode;
    }

    public void setApplyStatusCode(String applyStatusCode) {
        this.applyStatusCode = applyStatusCode;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getApproveUserID() {
        return approveUserID;
    }

    public void setApproveUserID(String approveUserID) {
        this.approveUserID = approveUserID;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverGovAreaID() {
        return receiverGovAreaID;
    }

    public void setReceiverGovAreaID(String receiverGovAreaID) {
        this.receiverGovAreaID = receiverGovAreaID;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    /**
     * Returns the raw string unchanged; no splitting or trimming happens on the way out.
     */
    public String getPicApplyPicList() {
        return picApplyPicList;
    }

    public void setPicApplyPicList(String picApplyPicList) {
        this.picApplyPicList = picApplyPicList;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderStatusCode() {
        return orderStatusCode;
    }

    public void setOrderStatusCode(String orderStatusCode) {
        this.orderStatusCode = orderStatusCode;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
