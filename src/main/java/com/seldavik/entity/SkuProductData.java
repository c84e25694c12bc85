/*
 * Bundles one goods item: its long id, name, brand, detail text, the isShowJd text flag, a
 * SkuProduct list and a property list, behind plain getters and setters.
 */
package com.seldavik.entity;

import java.util.List;
import java.util.Map;

public class SkuProductData {
	
	
	// 商品Id
	private long goodsId;
	private String goodsName; //商品名称
	private String brandName; //品牌名称
	private String goodsDetail;
	private String isShowJd ; // 是否可以支付金豆
	private List<SkuProduct> skuList;
	/**
	 * Each element maps a String key to a list of Strings; the getter returns this structure
	 * itself, not a copy.
	 */
	private List<Map<String, List<String>>> propertyList;


	/**
	 * A long here, unlike the int goodsId elsewhere in this package, so copying into those needs a
	 * narrowing cast.
	 */
	public long getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getGoodsDetail() {
		return goodsDetail;
	}
	public void setGoodsDetail(String goodsDetail) {
		this.goodsDetail = goodsDetail;
	}
	public String getIsShowJd() {
		return isShowJd;
	}
	public void setIsShowJd(String isShowJd) {
		this.isShowJd = isShowJd;
	}
	public List<SkuProduct> getSkuList() {
		return skuList;
	}
	public void setSkuList(List<SkuProduct> skuList) {
		this.skuList = skuList;
	}
	public List<Map<String, List<String>>> getPropertyList() {
		return propertyList;
	}
	public void setPropertyList(List<Map<String, List<String>>> propertyList) {
		this.propertyList = propertyList;
	}

	
}
