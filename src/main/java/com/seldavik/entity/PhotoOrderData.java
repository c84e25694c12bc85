/*
 * One page of voucher orders (PhotoOrderBean) plus the total page count used for paging.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 凭证订单列表的一页
 */
public class PhotoOrderData {

	private List<PhotoOrderBean> pageList;// 凭证订单
	private int totalPage;// 总页数

	public List<PhotoOrderBean> getPageList() {
		return pageList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
