/*
 * Name and value pair for one spec; being Serializable lets it travel in a Bundle or an Intent
 * extra.
 */
package com.seldavik.entity;

import java.io.Serializable;

/**
 * 商品规格（属性名和属性值）
 */
public class SkuProperty implements Serializable {

	private String propertyName;// 属性名
	private String propertyValue;// 属性值

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
