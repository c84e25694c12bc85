/*
 * Read-only first-level product category: an id kept as a string, a full and a short name, and an
 * icon path.
 */
package com.seldavik.entity;

/**
 * 商品一级分类
 */
public class ProductCateGoryFirst {

	private String typeId;// 分类Id
	private String typeName;// 分类名称
	private String shortName;// 分类简称
	private String iconUrl;// 图标路径

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
