/*
 * Links one member ID to a document type code and the picture URL of that document;
 * AptitudeCampany holds a list of these in memberPaper.
 */
package com.seldavik.entity;

public class Memberpaper {

	private int paperId;// 1营业执照,2医疗机构申请申请表,3代理销售合同,4重点专科,5法人身份证
	private String memberId;
	private String paperPicUrl;

	public int getPaperId() {
		return paperId;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getPaperPicUrl() {
		return paperPicUrl;
	}

	public void setPaperPicUrl(String paperPicUrl) {
		this.paperPicUrl = paperPicUrl;
	}
}
