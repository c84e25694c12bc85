/*
 * One page of RechargeNote records plus the total number of pages.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 充值记录列表
 */
public class RecoderList {

	private List<RechargeNote> pageList;// 充值记录
	private int totalPage;// 总页数

	public List<RechargeNote> getPageList() {
		return pageList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
