/*
 * Groups a company's address, contact person and enterprise name with a list of Memberpaper
 * entries, one per document picture. Every field starts null and is filled only through the
 * setters.
 */
package com.seldavik.entity;

import java.util.List;

public class AptitudeCampany {

	private String companyAddress;
	private String contacterName;
	private String contacterPhone;
	private String enterpriseName;
	/**
	 * The list reference is stored and returned as given, so changes made through getMemberPaper's
	 * result change this object's contents.
	 */
	private List<Memberpaper> memberPaper;

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getContacterPhone() {
		return contacterPhone;
	}

	public void setContacterPhone(String contacterPhone) {
		this.contacterPhone = contacterPhone;
	}


	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public List<Memberpaper> getMemberPaper() {
		return memberPaper;
	}

	public void setMemberPaper(List<Memberpaper> memberPaper) {
		this.memberPaper = memberPaper;
	}

	public String getContacterName() {
		return contacterName;
	}

	public void setContacterName(String contacterName) {
		this.contacterName = contacterName;
	}

}
