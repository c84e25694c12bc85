/*
 * Holds one block of HTML page content behind a single getter.
 */
package com.seldavik.entity;

/**
 * 购买须知、售后保障等网页内容
 */
public class Gmxz {

	private String webcontent;// HTML内容

	public String getWebcontent() {
		return webcontent;
	}
}
