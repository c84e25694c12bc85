/*
 * One page of MasterBeanNote transaction records together with the total number of pages
 * available.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 匠豆交易记录列表
 */
public class JdRecoderList {

	private List<MasterBeanNote> pageList;// 交易记录
	private int totalPage;// 总页数

	public List<MasterBeanNote> getPageList() {
		return pageList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
