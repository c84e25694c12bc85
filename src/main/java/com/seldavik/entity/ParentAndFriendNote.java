/*
 * Models one order row in a parent and sub-account order list: order code, amounts, time, buyer,
 * source, status, payment mode and line items. Many fields match OrderBill's, but the line items
 * use OrderDetailsBean.OrderSku rather than OrderDetails.MOrderSku. Values therefore cannot move
 * between the two classes without conversion.
 */
package com.seldavik.entity;

import java.util.List;

public class ParentAndFriendNote {

	private String orderCode;// 订单号
	/**
	 * Kept as a String and never parsed here; this class applies no unit to it.
	 */
	private String freightCharge;// 重量(运费)
	private String memberName;// 用户名
	private String orderPayAmount;// 付款总金额
	private String orderTime;// 下单时间
	/**
	 * Spelled memberID with a capital ID, unlike OrderBill's memberId, so code that maps between
	 * them must use getMemberID/setMemberID exactly.
	 */
	private String memberID;// 下单人ID
	private String orderResource;// 订单来源
	private String orderStatusDetail;// 订单状态描述
	/**
	 * A String code kept apart from orderStatusDetail; updating one leaves the other unchanged.
	 */
	private String orderStatusCode;// 订单状态码
	private String payMode;// 支付方式1在线支付2公司转帐3货到付款
	/**
	 * Null until setOrderSku is called; the list reference is stored as given rather than copied.
	 */
	private List<OrderDetailsBean.OrderSku> orderSku;

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public List<OrderDetailsBean.OrderSku> getOrderSku() {
		return orderSku;
	}

	public void setOrderSku(List<OrderDetailsBean.OrderSku> orderSku) {
		this.orderSku = orderSku;
	}

	public String getOrderStatusCode() {
		return orderStatusCode;
	}

	public void setOrderStatusCode(String orderStatusCode) {
		this.orderStatusCode = orderStatusCode;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getFreightCharge() {
		return freightCharge;
	}

	public void setFreightCharge(String freightCharge) {
		this.freightCharge = freightCharge;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getOrderPayAmount() {
		return orderPayAmount;
	}

	public void setOrderPayAmount(String orderPayAmount) {
		this.orderPayAmount = orderPayAmount;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getOrderResource() {
		return orderResource;
	}

	public void setOrderResource(String orderResource) {
		this.orderResource = orderResource;
	}

	public String getOrderStatusDetail() {
		return orderStatusDetail;
	}

	public void setOrderStatusDetail(String orderStatusDetail) {
		this.orderStatusDetail = orderStatusDetail;
	}

}
