/*
 * Read-only site record that pairs a numeric id with a display name and a URL.
 */
package com.seldavik.entity;

/**
 * 站点（城市）
 */
public class City {

	private int siteId;// 站点Id
	private String siteName;// 站点名称
	private String siteUrl;// 站点网址

	public int getSiteId() {
		return siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}
}
