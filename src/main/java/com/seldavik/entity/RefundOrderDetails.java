/*
 * Read-only details of one return bill: its codes and status, the requested refund, a list of
 * status entries, recipient contact, the returned item with its specs, quantity and unit price,
 * payment mode, return method and reason. Money values stay as strings, so computing skuCount
 * times skuUnitPrice needs a parse first.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 退货单详情
 */
public class RefundOrderDetails {

	private String returnBillCode;// 退货单号
	private String orderCode;// 订单编号
	private String statusCode;// 退货状态
	private String paybackApplyAmount;// 申请退款金额
	private List<StatusList> statusList;// 状态记录
	private String receiverName;// 收件人姓名
	private String receiverPhone;// 收件人电话
	private String receiverAddress;// 收件人地址
	/**
	 * contractNum is held apart from receiverPhone, so the two numbers can differ.
	 */
	private String contractNum;// 联系号码
	private String firstPic;// 商品首图
	private String goodsName;// 商品名称
	private List<SkuProperty> skuProperty;// 商品规格
	private int skuCount;// 退货数量
	private String skuUnitPrice;// 单价
	private String payMode;// 支付方式
	/**
	 * The two values in the note are plain strings, not an enum, so a misspelled comparison still
	 * compiles and simply never matches.
	 */
	private String skuBackWay;// 退货方式 merchantPick|customerDelivery
	private String returnReason;// 退货原因

	public String getReturnBillCode() {
		return returnBillCode;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getPaybackApplyAmount() {
		return paybackApplyAmount;
	}

	public List<StatusList> getStatusList() {
		return statusList;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getContractNum() {
		return contractNum;
	}

	public String getFirstPic() {
		return firstPic;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public List<SkuProperty> getSkuProperty() {
		return skuProperty;
	}

	public int getSkuCount() {
		return skuCount;
	}

	public String getSkuUnitPrice() {
		return skuUnitPrice;
	}

	public String getPayMode() {
		return payMode;
	}

	public String getSkuBackWay() {
		return skuBackWay;
	}

	public String getReturnReason() {
		return returnReason;
	}
}
