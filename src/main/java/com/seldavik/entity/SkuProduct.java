/*
 * Describes one SKU with its properties, picture URLs, member and market prices, gift count,
 * detail text, sold amount and stock, all set and read through plain accessors with no checks
 * between them.
 */
package com.seldavik.entity;

import java.util.List;

public class SkuProduct {
	
	private int skuId; //商品ID
	private List<SkuProperty> skuProperty;
	private List<String> picUrls;
	private double memberPrice; // 会员价格
	private int giveJDCount; // 	赠送金豆数
	private String goodsDetail; // 商品详情
	private double marketPrice; // 商品市场价
	private int saleAmount; // 已销售数量
	private int storeAmount; // 商品库存
	public int getStoreAmount() {
		return storeAmount;
	}
	/**
	 * Stock and saleAmount are separate ints; raising one does not lower the other through this
	 * class.
	 */
	public void setStoreAmount(int storeAmount) {
		this.storeAmount = storeAmount;
	}
	public double getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}
	public int getSaleAmount() {
		return saleAmount;
	}
	public void setSaleAmount(int saleAmount) {
		this.saleAmount = saleAmount;
	}
	public String getGoodsDetail() {
		return goodsDetail;
	}
	public void setGoodsDetail(String goodsDetail) {
		this.goodsDetail = goodsDetail;
	}
	public int getGiveJDCount() {
		return giveJDCount;
	}
	public void setGiveJDCount(int giveJDCount) {
		this.giveJDCount = giveJDCount;
	}
	public double getMemberPrice() {
		return memberPrice;
	}
	/**
	 * Prices are doubles, so a value such as 19.9 is held only approximately in binary.
	 */
	public void setMemberPrice(double memberPrice) {
		this.memberPrice = memberPrice;
	}
	public List<SkuProperty> getSkuProperty() {
		return skuProperty;
	}
	public void setSkuProperty(List<SkuProperty> skuProperty) {
		this.skuProperty = skuProperty;
	}
	/**
	 * Returns the stored list itself, so callers share it with this object; null until setPicUrls
	 * runs.
	 */
	public List<String> getPicUrls() {
		return picUrls;
	}
	public void setPicUrls(List<String> picUrls) {
		this.picUrls = picUrls;
	}
	public int getSkuId() {
		return skuId;
	}
	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}

}
