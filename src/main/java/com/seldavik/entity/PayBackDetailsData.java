/*
 * One page of refund detail rows (PayBackDetails) along with how many pages exist in total.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 退款明细的一页
 */
public class PayBackDetailsData {

	private List<PayBackDetails> pageList;// 退款明细
	private int totalPage;// 总页数

	public List<PayBackDetails> getPageList() {
		return pageList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
