/*
 * Holds one static, mutable login flag shared process-wide; it is false until assigned.
 */
package com.seldavik.entity;

public class Globalvariable {
	/**
	 * 主要指的是打开应用程序的时候判断用户是否登录
	 */
	public static Boolean LoginTest = false;
}
