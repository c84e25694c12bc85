/*
 * Models an order for display: an outer wrapper with totals and a fast delivery charge, an
 * OrderBill header with status, payment and receiver fields, and a list of MOrderSku line items.
 * Except for fastDeliveryCharge, the amounts are held as Strings, so arithmetic needs parsing
 * first. Both nested classes are static and Serializable, so an OrderBill or MOrderSku can be
 * created and passed on its own, as BatchReturnSku does with MOrderSku.
 */
package com.seldavik.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 所有订单列表
 */
public class OrderDetails implements Serializable {

	private OrderBill orderBill;
	/**
	 * An int count while totalAmount is a String; nothing here ties either one to the number or
	 * sum of the bill's line items.
	 */
	private int totalCount;
	/**
	 * Kept as a String such as "12.50", so adding fastDeliveryCharge needs parsing first, e.g.
	 * Double.parseDouble("12.50") + 3.0 gives 15.5.
	 */
	private String totalAmount;
	/**
	 * A double that defaults to 0.0 when never set, unlike the String amounts beside it.
	 */
	private double fastDeliveryCharge;

	public OrderBill getOrderBill() {
		return orderBill;
	}

	public void setOrderBill(OrderBill orderBill) {
		this.orderBill = orderBill;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getFastDeliveryCharge() {
		return fastDeliveryCharge;
	}

	public void setFastDeliveryCharge(double fastDeliveryCharge) {
		this.fastDeliveryCharge = fastDeliveryCharge;
	}

	/**
	 * Static, so it needs no enclosing OrderDetails instance, and Serializable, so it can be
	 * serialized along with or apart from the wrapper.
	 */
	public static class OrderBill implements Serializable {

		private String orderCode;
		private String contractNum;
		private String orderTime;
		/**
		 * Set apart from orderStatusCode; changing one does not update the other, so both must be
		 * set together to stay consistent.
		 */
		private String orderStatusDetail;
		private String orderResource;
		private String receiverAddress;
		/**
		 * Compare against the text "1", "2" or "3" rather than ints, because the code is stored as
		 * a String.
		 */
		private String payMode;// 支付方式1在线支付2公司转帐3货到付款
		private String orderStatusCode;
		private String receiverName;
		private String freightCharge;// 运费
		private String memberId;// 用户编号
		private String orderPayAmount;// 应付总金额
		/**
		 * Stored apart from freightCharge; this class neither adds nor compares the two.
		 */
		private String extraFreightCharge;// 基础运费数额
		private String memberWords;
		private String delayDate;// 预计送达时间
		private String memberName;// 用户名
		/**
		 * A String flag rather than a boolean, read together with bookingWorkDate; nothing here
		 * requires a date to be present when the flag is set.
		 */
		private String isBookingWork;// 是否延期
		private String bookingWorkDate;// 预约安装时间
		private String receiveTimeKind;
		private String receiverPhone;// 收货人电话
		/**
		 * Null until setOrderSku is called; the list reference is stored as given, so later
		 * changes to the caller's list show through getOrderSku.
		 */
		private List<MOrderSku> orderSku;

		public String getBookingWorkDate() {
			return bookingWorkDate;
		}

		public void setBookingWorkDate(String bookingWorkDate) {
			this.bookingWorkDate = bookingWorkDate;
		}

		public List<MOrderSku> getOrderSku() {
			return orderSku;
		}

		public void setOrderSku(List<MOrderSku> orderSku) {
			this.orderSku = orderSku;
		}

		public String getReceiveTimeKind() {
			return receiveTimeKind;
		}

		public void setReceiveTimeKind(String receiveTimeKind) {
			this.receiveTimeKind = receiveTimeKind;
		}

		public String getOrderCode() {
			return orderCode;
		}

		public void setOrderCode(String orderCode) {
			this.orderCode = orderCode;
		}

		public String getContractNum() {
			return contractNum;
		}

		public void setContractNum(String contractNum) {
			this.contractNum = contractNum;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		public String getOrderStatusDetail() {
			return orderStatusDetail;
		}

		public void setOrderStatusDetail(String orderStatusDetail) {
			this.orderStatusDetail = orderStatusDetail;
		}

		public String getOrderResource() {
			return orderResource;
		}

		public void setOrderResource(String orderResource) {
			this.orderResource = orderResource;
		}

		public String getReceiverAddress() {
			return receiverAddress;
		}

		public void setReceiverAddress(String receiverAddress) {
			this.receiverAddress = receiverAddress;
		}

		public String getPayMode() {
			return payMode;
		}

		public void setPayMode(String payMode) {
			this.payMode = payMode;
		}

		public String getOrderStatusCode() {
			return orderStatusCode;
		}

		public void setOrderStatusCode(String orderStatusCode) {
			this.orderStatusCode = orderStatusCode;
		}

		public String getReceiverName() {
			return receiverName;
		}

		public void setReceiverName(String receiverName) {
			this.receiverName = receiverName;
		}

		public String getFreightCharge() {
			return freightCharge;
		}

		public void setFreightCharge(String freightCharge) {
			this.freightCharge = freightCharge;
		}

		public String getMemberId() {
			return memberId;
		}

		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}

		public String getOrderPayAmount() {
			return orderPayAmount;
		}

		public void setOrderPayAmount(String orderPayAmount) {
			this.orderPayAmount = orderPayAmount;
		}

		public String getExtraFreightCharge() {
			return extraFreightCharge;
		}

		public void setExtraFreightCharge(String extraFreightCharge) {
			this.extraFreightCharge = extraFreightCharge;
		}

		public String getMemberWords() {
			return memberWords;
		}

		public void setMemberWords(String memberWords) {
			this.memberWords = memberWords;
		}

		public String getDelayDate() {
			return delayDate;
		}

		public void setDelayDate(String delayDate) {
			this.delayDate = delayDate;
		}

		public String getMemberName() {
			return memberName;
		}

		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}

		public String getIsBookingWork() {
			return isBookingWork;
		}

		public void setIsBookingWork(String isBookingWork) {
			this.isBookingWork = isBookingWork;
		}

		public String getReceiverPhone() {
			return receiverPhone;
		}

		public void setReceiverPhone(String receiverPhone) {
			this.receiverPhone = receiverPhone;
		}

	}

	/**
	 * Static and Serializable, so a single line item can be held on its own, as BatchReturnSku
	 * does.
	 */
	public static class MOrderSku implements Serializable {

		private int goodsId;
		/**
		 * An int while memberPrice is a String, so combining them needs parsing, e.g. buyCount 2
		 * with memberPrice "5.50" gives 2 * Double.parseDouble("5.50") = 11.0.
		 */
		private int buyCount;
		/**
		 * A return status code for this line only, kept as a String; it does not depend on the
		 * bill's orderStatusCode.
		 */
		private String returnstatusCode;
		private String skuPayAmount;
		/**
		 * A long while goodsId is an int, so the two IDs are not interchangeable without
		 * conversion.
		 */
		private long skuId;
		private String firstPic;
		private String memberPrice;
		private String goodsName;
		/**
		 * Null until set; the list of SkuProperty items is stored as given.
		 */
		private List<SkuProperty> skuProperty;

		public int getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(int goodsId) {
			this.goodsId = goodsId;
		}

		public int getBuyCount() {
			return buyCount;
		}

		public void setBuyCount(int buyCount) {
			this.buyCount = buyCount;
		}

		public String getReturnstatusCode() {
			return returnstatusCode;
		}

		public void setReturnstatusCode(String returnstatusCode) {
			this.returnstatusCode = returnstatusCode;
		}

		public List<SkuProperty> getSkuProperty() {
			return skuProperty;
		}

		public void setSkuProperty(List<SkuProperty> skuProperty) {
			this.skuProperty = skuProperty;
		}

		public String getSkuPayAmount() {
			return skuPayAmount;
		}

		public void setSkuPayAmount(String skuPayAmount) {
			this.skuPayAmount = skuPayAmount;
		}

		public long getSkuId() {
			return skuId;
		}

		public void setSkuId(long skuId) {
			this.skuId = skuId;
		}

		public String getFirstPic() {
			return firstPic;
		}

		public void setFirstPic(String firstPic) {
			this.firstPic = firstPic;
		}

		public String getMemberPrice() {
			return memberPrice;
		}

		public void setMemberPrice(String memberPrice) {
			this.memberPrice = memberPrice;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

	}

}
