/*
 * One page of Promotation entries together with the total page count, read-only.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 促销消息的一页
 */
public class PromotationData {

	private List<Promotation> pageList;// 促销消息
	private int totalPage;// 总页数

	public List<Promotation> getPageList() {
		return pageList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
