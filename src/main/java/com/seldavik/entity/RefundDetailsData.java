/*
 * One page of RefundDetails return applications and the total page count, read-only.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 退货申请的一页
 */
public class RefundDetailsData {

	private List<RefundDetails> pageList;// 退货申请
	private int totalPage;// 总页数

	public List<RefundDetails> getPageList() {
		return pageList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
