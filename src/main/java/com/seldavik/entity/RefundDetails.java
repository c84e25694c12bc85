/*
 * Carries one refunded goods line with ids, count, picture path, name, amounts, unit price, pay
 * mode, status, return bill code and a SkuProperty list, each behind a getter and setter that only
 * read or write the field. It holds the same fields as PayBackDetails except orderResource, so
 * copying between the two leaves that one value behind.
 */
package com.seldavik.entity;

import java.util.List;

public class RefundDetails {

	//商品Id
	private int goodsId;
	//商品数量
	private int skuCount;
	//商品编码
	private int skuId;
	//商品首图路径
	private String firstPic;
	//退款总金额
	private String paybackApplyAmount;
	//商品总金额(含税)
	private String skuTotalAmount;
	//实退金额
	private String paybackRealAmount;
	//商品SKU单价(含税)
	private String skuUnitPrice;
    // 支付方式
	private String payMode;
	//退货状态
	private String statusCode;
	//退货单号
	private String returnBillCode;
	//商品名称
	private String goodsName;
	//根据商品Id获取的商品规格信息
	private List<SkuProperty> skuProperty;
	
	
	
	/**
	 * Status is free text; no set of allowed codes is checked.
	 */
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public String getPayMode() {
		return payMode;
	}
	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}
	/**
	 * Returns the stored list reference, not a copy; null until setSkuProperty runs.
	 */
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
	public String getSkuUnitPrice() {
		return skuUnitPrice;
	}
	public void setSkuUnitPrice(String skuUnitPrice) {
		this.skuUnitPrice = skuUnitPrice;
	}
	public String getFirstPic() {
		return firstPic;
	}
	public void setFirstPic(String firstPic) {
		this.firstPic = firstPic;
	}
	/**
	 * Amounts stay Strings, so a total such as skuUnitPrice times skuCount must be worked out by
	 * the caller after parsing.
	 */
	public String getPaybackApplyAmount() {
		return paybackApplyAmount;
	}
	public void setPaybackApplyAmount(String paybackApplyAmount) {
		this.paybackApplyAmount = paybackApplyAmount;
	}
	public String getSkuTotalAmount() {
		return skuTotalAmount;
	}
	public void setSkuTotalAmount(String skuTotalAmount) {
		this.skuTotalAmount = skuTotalAmount;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getPaybackRealAmount() {
		return paybackRealAmount;
	}
	public void setPaybackRealAmount(String paybackRealAmount) {
		this.paybackRealAmount = paybackRealAmount;
	}

	public int getSkuCount() {
		return skuCount;
	}
	/**
	 * Any int is accepted; skuCount is not tied to skuTotalAmount here.
	 */
	public void setSkuCount(int skuCount) {
		this.skuCount = skuCount;
	}
	public String getReturnBillCode() {
		return returnBillCode;
	}
	public void setReturnBillCode(String returnBillCode) {
		this.returnBillCode = returnBillCode;
	}
}
