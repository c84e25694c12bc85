/*
 * Carries one page of hot products together with the total page count and an approval status code,
 * so callers can page through results.
 */
package com.seldavik.entity;

import java.util.List;

public class HotProductData {

	private int totalPage;//总页数
	/**
	 * Null until setHotsList is called, because no constructor sets it.
	 */
	private List<HotProduct> hotsList;//商品
	private int approveStatus;// 1冻结,0审核中,2通过,3驳回,4注销
	
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public List<HotProduct> getHotsList() {
		return hotsList;
	}
	public void setHotsList(List<HotProduct> hotsList) {
		this.hotsList = hotsList;
	}
	public int getApproveStatus() {
		return approveStatus;
	}
	public void setApproveStatus(int approveStatus) {
		this.approveStatus = approveStatus;
	}
	
}
