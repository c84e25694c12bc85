/*
 * Product found by search or category browsing. Unlike the other product classes, both prices here
 * are doubles, so they can be compared or formatted directly. saleAmount is an integer count.
 */
package com.seldavik.entity;

/**
 * 搜索、分类查到的商品
 */
public class SearchProduct {

	private int goodsId;// 商品Id
	private String goodsName;// 商品名称
	private double marketPrice;// 市场价
	private double memberPrice;// 会员价
	private int saleAmount;// 销量
	private String picUrl;// 商品图片

	public int getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public double getMemberPrice() {
		return memberPrice;
	}

	public int getSaleAmount() {
		return saleAmount;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
