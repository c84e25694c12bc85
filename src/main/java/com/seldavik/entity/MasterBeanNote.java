/*
 * Describes one bean transaction record with its bill ID, count, time and description text, all
 * set and read through plain accessors.
 */
package com.seldavik.entity;

public class MasterBeanNote {

	private String transactBillId;// 客户交易单据号
	private int transactJdCount;// 客户交易京豆数量
	/**
	 * Kept as a raw String and never parsed here, so sorting or formatting by time is left to
	 * callers.
	 */
	private String transactTime;// 客户交易时间(交易下单时间)
	private String transactDetail;// 客户交易明细描述内容

	public String getTransactBillId() {
		return transactBillId;
	}

	public void setTransactBillId(String transactBillId) {
		this.transactBillId = transactBillId;
	}

	public int getTransactJdCount() {
		return transactJdCount;
	}

	public void setTransactJdCount(int transactJdCount) {
		this.transactJdCount = transactJdCount;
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

}
