/*
 * Page of ProductLibrary items; paging here uses a total item count rather than a page count.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 产品库商品的一页
 */
public class ProductList {

	private int count;// 商品总数
	private List<ProductLibrary> data;// 商品

	public int getCount() {
		return count;
	}

	public List<ProductLibrary> getData() {
		return data;
	}
}
