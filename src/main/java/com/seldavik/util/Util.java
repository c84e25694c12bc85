/*
 * Holds fixed server address constants and reads the saved site address.
 */
package com.seldavik.util;

import android.content.Context;

public class Util {
	
	/*
	 * 获得网址的url
	 * */

	public static final String GETSITE = "http://www.shop.example/app/";
	/*
	 * 网址baseurl
	 * */
	public static final String URL = "http://tz02.shop.example/app/";
	public static final String URLIMG = "http://tz02.shop.example";


	/*
	 * 返回项目的网址
	 * */
	public static String getUrl(Context context) {
		// Reads the siteUrl setting, with an empty string as the default, and casts it to String.
		return (String) SharedPreferencesUtils.getParam(context,
				"siteUrl", "");
	}
}
