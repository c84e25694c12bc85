/*
 * Read-only details of one voucher order application: the application and its status, the linked
 * order and its own status, the recipient's contact and address, a refusal reason and description,
 * and the uploaded photos as PicApply entries.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 凭证订单详情
 */
public class PhotoOrderDetails {

	private String applyCode;// 申请单号
	/**
	 * Two separate status codes are kept, one for the application and one for the order, and they
	 * are read independently.
	 */
	private String applyStatusCode;// 申请状态
	private String orderCode;// 订单编号
	private String orderStatusCode;// 订单状态
	private String receiverName;// 收件人姓名
	private String receiverPhone;// 收件人电话
	private String receiverAddress;// 收件人地址
	private String refuseReason;// 拒绝原因
	private String description;// 描述
	private List<PicApply> picApplyPicList;// 上传的照片

	public String getApplyCode() {
		return applyCode;
	}

	public String getApplyStatusCode() {
		return applyStatusCode;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getOrderStatusCode() {
		return orderStatusCode;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public String getDescription() {
		return description;
	}

	public List<PicApply> getPicApplyPicList() {
		return picApplyPicList;
	}
}
