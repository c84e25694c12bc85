/*
 * Bundles a transaction record list with summary counts. The counts are Strings, so callers must
 * parse them before doing arithmetic.
 */
package com.seldavik.entity;

public class MasterBeanNoteData {

	private String selectCount;// 客户总交易记录条数
	private String jdTotalTransactions;// 上月京豆交易总条目数
	/**
	 * A negative value marks a zero total or a failed lookup, so parse it and test the sign before
	 * showing it as usage.
	 */
	private String transactJDCount;// 上月客户京豆使用总量(负数表示客户上月京豆总数为0或者获取失败)
	private JdRecoderList recordsList;// 京豆交易记录列表

	public JdRecoderList getRecordsList() {
		return recordsList;
	}

	public void setRecordsList(JdRecoderList recordsList) {
		this.recordsList = recordsList;
	}

	public String getTransactJDCount() {
		return transactJDCount;
	}

	public void setTransactJDCount(String transactJDCount) {
		this.transactJDCount = transactJDCount;
	}

	public String getSelectCount() {
		return selectCount;
	}

	public void setSelectCount(String selectCount) {
		this.selectCount = selectCount;
	}

	public String getJdTotalTransactions() {
		return jdTotalTransactions;
	}

	public void setJdTotalTransactions(String jdTotalTransactions) {
		this.jdTotalTransactions = jdTotalTransactions;
	}

}
