/*
 * One page of SearchProduct results along with the total page count, read-only.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 搜索结果的一页
 */
public class SearchProductData {

	private int totalPage;// 总页数
	private List<SearchProduct> goodsList;// 商品

	public int getTotalPage() {
		return totalPage;
	}

	public List<SearchProduct> getGoodsList() {
		return goodsList;
	}
}
