/*
 * One product in the product library; the id is numeric, while the member price is kept as a
 * string.
 */
package com.seldavik.entity;

/**
 * 产品库里的商品
 */
public class ProductLibrary {

	private int goodsID;// 商品Id
	private String goodsName;// 商品名称
	private String memberprice;// 会员价
	private String picUrl;// 商品图片

	public int getGoodsID() {
		return goodsID;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getMemberprice() {
		return memberprice;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
