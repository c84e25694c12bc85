/*
 * Records one transaction with its bill id, time and detail as text and its amount as a double,
 * read and written through plain accessors.
 */
package com.seldavik.entity;

public class RechargeNote {

	// 交易单号
	private String transactBillId;
	// 交易时间
	private String transactTime;
	// 交易明细
	private String transactDetail;
	// 交易金额
	private double transactAmount;
	public String getTransactBillId() {
		return transactBillId;
	}
	public void setTransactBillId(String transactBillId) {
		this.transactBillId = transactBillId;
	}
	public String getTransactTime() {
		return transactTime;
	}
	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}
	public String getTransactDetail() {
		return transactDetail;
	}
	public void setTransactDetail(String transactDetail) {
		this.transactDetail = transactDetail;
	}
	public double getTransactAmount() {
		return transactAmount;
	}
	/**
	 * A double holds binary fractions, so for example 0.1 + 0.2 sums to 0.30000000000000004 rather
	 * than 0.3.
	 */
	public void setTransactAmount(double transactAmount) {
		this.transactAmount = transactAmount;
	}
	
	
}
