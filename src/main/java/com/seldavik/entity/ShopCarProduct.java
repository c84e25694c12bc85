/*
 * Represents one cart entry: SKU and goods ids, cart id, buy count, stock, market and member
 * prices as doubles, first picture, name, a text total and a SkuProperty list. It implements
 * Serializable, so Java serialization writes every field and fails with NotSerializableException
 * if the list or its entries cannot be serialized.
 */
package com.seldavik.entity;

import java.io.Serializable;
import java.util.List;

public class ShopCarProduct implements Serializable {


	//商品编码
    private int skuId;
	//购买数量
	private int buyCount;
	//购物车Id
	private int shopCartId;
	//商品Id
	private int goodsId;
	private int storeAmount; //商品库存
	//市场价
	private double marketPrice;
	//会员价格
	private double memberPrice;
	//商品首图路径
	private String firstPic;
	//商品总金额(含税)
	private String skuTotalAmount;
	//商品名称
	private String goodsName;
	//根据商品Id获取的商品规格信息
	private List<SkuProperty> skuProperty;
	

	
	
	
	public int getStoreAmount() {
		return storeAmount;
	}

	public void setStoreAmount(int storeAmount) {
		this.storeAmount = storeAmount;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getShopCartId() {
		return shopCartId;
	}

	public void setShopCartId(int shopCartId) {
		this.shopCartId = shopCartId;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getBuyCount() {
		return buyCount;
	}

	/**
	 * Nothing checks this against storeAmount, so a buy count above stock, zero or negative is
	 * stored as given.
	 */
	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public List<SkuProperty> getSkuProperty() {
		return skuProperty;
	}

	public void setSkuProperty(List<SkuProperty> skuProperty) {
		this.skuProperty = skuProperty;
	}
	public int getSkuId() {
		return skuId;
	}
	public void setSkuId(int skuId) {
		this.skuId = skuId;
	}
	public String getFirstPic() {
		return firstPic;
	}
	public void setFirstPic(String firstPic) {
		this.firstPic = firstPic;
	}
	public double getMemberPrice() {
		return memberPrice;
	}
	public void setMemberPrice(double memberPrice) {
		this.memberPrice = memberPrice;
	}
	public String getSkuTotalAmount() {
		return skuTotalAmount;
	}
	/**
	 * The total is text set on its own; changing buyCount or memberPrice does not update it.
	 */
	public void setSkuTotalAmount(String skuTotalAmount) {
		this.skuTotalAmount = skuTotalAmount;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	
	
	
	
	
}
