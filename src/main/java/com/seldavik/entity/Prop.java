/*
 * Locally built attribute row; the constructor stores the given list reference itself, so later
 * changes to that list show through getTabs.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 商品属性表的一行：属性名和它的各个属性值标签（本地模型）
 */
public class Prop {

	private String name;// 属性名
	private List<PropertyTab> tabs;// 属性值标签

	public Prop(String name, List<PropertyTab> tabs) {
		this.name = name;
		this.tabs = tabs;
	}

	public String getName() {
		return name;
	}

	public List<PropertyTab> getTabs() {
		return tabs;
	}
}
