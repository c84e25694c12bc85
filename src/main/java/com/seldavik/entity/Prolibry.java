/*
 * Second-level product-library category: a numeric id and a display name, read-only.
 */
package com.seldavik.entity;

/**
 * 产品库的二级分类
 */
public class Prolibry {

	private int goodsTypeID;// 分类Id
	private String goodsTypeName;// 分类名称

	public int getGoodsTypeID() {
		return goodsTypeID;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}
}
