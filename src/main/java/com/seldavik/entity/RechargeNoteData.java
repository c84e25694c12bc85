/*
 * Groups a recharge summary: a selected count, a total-transactions value and a total amount, all
 * Strings, plus a RecoderList held in recordsList; no value is derived from another here.
 */
package com.seldavik.entity;

public class RechargeNoteData {

	// 充值笔数	申请充值笔数
	private String selectCount;
	private String totalTransactions;
	// 充值总金额	申请充值总金额
	private String transactAmount;
	// 充值笔数集合	申请充值笔数集合
	private RecoderList recordsList;
	public RecoderList getRecordsList() {
		return recordsList;
	}
	public void setRecordsList(RecoderList recordsList) {
		this.recordsList = recordsList;
	}
	public String getSelectCount() {
		return selectCount;
	}
	public void setSelectCount(String selectCount) {
		this.selectCount = selectCount;
	}
	public String getTotalTransactions() {
		return totalTransactions;
	}
	public void setTotalTransactions(String totalTransactions) {
		this.totalTransactions = totalTransactions;
	}
	public String getTransactAmount() {
		return transactAmount;
	}
	/**
	 * The amount is a String here, unlike the double in RechargeNote, so such values need
	 * converting before being set.
	 */
	public void setTransactAmount(String transactAmount) {
		this.transactAmount = transactAmount;
	}
	
	
}
