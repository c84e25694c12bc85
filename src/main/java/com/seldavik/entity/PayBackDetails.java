/*
 * Carries one returned goods line: ids, name, picture path, count, prices, refund amounts, order
 * source, return bill code, status, pay mode and a SkuProperty list, each in a private field
 * behind a getter and setter that only read or write it. Amounts are kept as text and ids and
 * counts as int, so any parsing or sums are left to callers, and fields never set read as null or
 * 0.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 根据单号查询单个退款图实体类
 * 
 */
public class PayBackDetails {

	// 商品Id
	private int goodsId;
	// 商品编码
	private int skuId;
	// 商品首图路径
	private String firstPic;
	// 商品总金额(含税)
	private String skuTotalAmount;
	// 商品SKU单价(含税)
	private String skuUnitPrice;
	// 退款总金额
	private String paybackApplyAmount;
	// 商品名称
	private String goodsName;
	// 实退金额
	private String paybackRealAmount;
	// 订单来源
	private String orderResource;
	// 退货单号
	private String returnBillCode;
	// 商品数量
	private int skuCount;
	// 退货状态
	private String statusCode;
	// 支付方式
	private String payMode;
	// 根据商品Id获取的商品规格信息
	private List<SkuProperty> skuProperty;

	/**
	 * Reads 0 until setGoodsId runs, since an int field starts at zero rather than null.
	 */
	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Prices are text, so if they are compared, "10.0" and "10.00" are unequal under equals.
	 */
	public String getSkuUnitPrice() {
		return skuUnitPrice;
	}

	public void setSkuUnitPrice(String skuUnitPrice) {
		this.skuUnitPrice = skuUnitPrice;
	}

	public String getPaybackApplyAmount() {
		return paybackApplyAmount;
	}

	/**
	 * Stored as given; nothing here checks it against skuTotalAmount or paybackRealAmount.
	 */
	public void setPaybackApplyAmount(String paybackApplyAmount) {
		this.paybackApplyAmount = paybackApplyAmount;
	}

	public String getOrderResource() {
		return orderResource;
	}

	public void setOrderResource(String orderResource) {
		this.orderResource = orderResource;
	}

	public String getReturnBillCode() {
		return returnBillCode;
	}

	public void setReturnBillCode(String returnBillCode) {
		this.returnBillCode = returnBillCode;
	}

	public int getSkuCount() {
		return skuCount;
	}

	/**
	 * Accepts any int, including 0 or a negative value; the count is not tied to any amount here.
	 */
	public void setSkuCount(int skuCount) {
		this.skuCount = skuCount;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	/**
	 * Hands back the stored list object itself, so changes made through it change this instance;
	 * null until setSkuProperty runs.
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

	public String getFirstPic() {
		return firstPic;
	}

	public void setFirstPic(String firstPic) {
		this.firstPic = firstPic;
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

}
