/*
 * Holds the image path of one home-page carousel picture, read-only.
 */
package com.seldavik.entity;

/**
 * 首页轮播图
 */
public class Rollpicture {

	private String picUrl;// 图片路径

	public String getPicUrl() {
		return picUrl;
	}
}
