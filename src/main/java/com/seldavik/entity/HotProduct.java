/*
 * Describes one product entry in a hot-search result: identifiers, name, prices, picture URL and
 * stock amount, exposed through plain getters and setters.
 */
package com.seldavik.entity;

/**
 * 热搜
 */
public class HotProduct {

	private int goodsID;//商品Id
	private String goodsName;// 商品名称
	/**
	 * A String flag rather than a boolean; this class does not read it, so choosing between
	 * memberPrice and marketPrice is left to callers.
	 */
	private String isDiscount;//是否享受折扣
	private double memberPrice;//会员价
	private int skuID;
	private String picUrl;
	private double marketPrice;
	private int storeAmount;

	public int getStoreAmount() {
		return storeAmount;
	}

	public void setStoreAmount(int storeAmount) {
		this.storeAmount = storeAmount;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getSkuID() {
		return skuID;
	}

	public void setSkuID(int skuID) {
		this.skuID = skuID;
	}

	public int getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}

	public String getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(String isDiscount) {
		this.isDiscount = isDiscount;
	}

	public double getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(double memberPrice) {
		this.memberPrice = memberPrice;
	}

	/**
	 * A second accessor pair over the same goodsID field as getGoodsID/setGoodsID, so both
	 * spellings share one value; for example, setGoodsId(5) makes getGoodsID() return 5.
	 */
	public int getGoodsId() {
		return goodsID;
	}

	public void setGoodsId(int goodsID) {
		this.goodsID = goodsID;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

}
