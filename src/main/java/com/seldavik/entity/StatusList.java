/*
 * Holds one step in a return bill's status history as three Strings: when it was handled, its
 * status code and the detail text, each set and read directly.
 */
package com.seldavik.entity;

public class StatusList {

	// 处理时间	退货单状态处理时间
	private String returnStatusTime;
	//  退貨狀態描述	退货单状态描述
	private String returnStatusCode;
	// 退貨狀態明細	退货单状态明细
	private String returnStatusDetail;
	public String getReturnStatusTime() {
		return returnStatusTime;
	}
	public void setReturnStatusTime(String returnStatusTime) {
		this.returnStatusTime = returnStatusTime;
	}
	public String getReturnStatusCode() {
		return returnStatusCode;
	}
	public void setReturnStatusCode(String returnStatusCode) {
		this.returnStatusCode = returnStatusCode;
	}
	public String getReturnStatusDetail() {
		return returnStatusDetail;
	}
	public void setReturnStatusDetail(String returnStatusDetail) {
		this.returnStatusDetail = returnStatusDetail;
	}
	
	
}
