/*
 * Local tab for one attribute value; only flag can change after construction, through setFlag,
 * among the states 0, 1 and 2.
 */
package com.seldavik.entity;

/**
 * 一个属性值标签（本地模型）
 */
public class PropertyTab {

	private int flag;// 2已选中，1可选，0不可选
	private String typeName;// 属性值

	public PropertyTab(int flag, String typeName) {
		this.flag = flag;
		this.typeName = typeName;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTypeName() {
		return typeName;
	}
}
