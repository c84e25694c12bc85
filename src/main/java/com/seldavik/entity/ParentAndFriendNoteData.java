/*
 * Wraps one page of ParentAndFriendNote orders with monthly and overall transaction totals and the
 * total page count used for paging.
 */
package com.seldavik.entity;

import java.util.List;

public class ParentAndFriendNoteData {

	private List<ParentAndFriendNote> pageList;// 父帐号和子帐号订单列表
	/**
	 * Both totals are Strings; parse them before arithmetic, e.g. Double.parseDouble("100.25"),
	 * because nothing here converts them.
	 */
	private String currentTotalAmount;// 本月交易总额(精确到分)
	private String totalAmount;// 总交易额(精确到分)
	private int totalPage;// 总页数

	public List<ParentAndFriendNote> getPageList() {
		return pageList;
	}

	public void setPageList(List<ParentAndFriendNote> pageList) {
		this.pageList = pageList;
	}

	public String getCurrentTotalAmount() {
		return currentTotalAmount;
	}

	public void setCurrentTotalAmount(String currentTotalAmount) {
		this.currentTotalAmount = currentTotalAmount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

}
