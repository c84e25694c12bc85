/*
 * Describes one sub-account with its member ID, contact name and contact phone, all Strings that
 * are set only through setters.
 */
package com.seldavik.entity;

public class ParentAccount {

	private String contacterTel;// 子账号电话
	/**
	 * Kept as a String, so IDs must be compared with equals rather than ==.
	 */
	private String subMemberId;// 子帐号编号
	private String contacterName;// 子账号姓名

	public String getContacterTel() {
		return contacterTel;
	}

	public void setContacterTel(String contacterTel) {
		this.contacterTel = contacterTel;
	}

	public String getSubMemberId() {
		return subMemberId;
	}

	public void setSubMemberId(String subMemberId) {
		this.subMemberId = subMemberId;
	}

	public String getContacterName() {
		return contacterName;
	}

	public void setContacterName(String contacterName) {
		this.contacterName = contacterName;
	}

}
