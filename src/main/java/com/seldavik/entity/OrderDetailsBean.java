/*
 * One page of orders: the page count, a count of family-paid orders, and the orders themselves.
 * Each PageList order nests its OrderSku items, and each item nests SkuProperty specs, so a screen
 * walks page, then order, then item, then spec. Every field is read-only. Amounts and status codes
 * stay as strings, so any arithmetic or numeric comparison must parse them first.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 订单列表的一页
 */
public class OrderDetailsBean {

	private int totalPage;// 总页数
	private int familyOrderCount;// 亲友代付订单数
	private List<PageList> pageList;// 订单

	public int getTotalPage() {
		return totalPage;
	}

	public int getFamilyOrderCount() {
		return familyOrderCount;
	}

	public List<PageList> getPageList() {
		return pageList;
	}

	/**
	 * 一个订单
	 */
	public static class PageList {

		private String orderCode;// 订单号
		private String orderPayAmount;// 付款总金额
		private String freightCharge;// 运费
		/**
		 * Only the exact value cartOrder marks a cart order; every other value counts as a voucher
		 * order, so a branch must compare against that literal string.
		 */
		private String orderResource;// 订单来源 cartOrder为购物车下单，其它为凭证下单
		private String orderStatusCode;// 订单状态码
		private String payMode;// 支付方式
		private String memberID;// 下单人ID
		private String memberName;// 下单人
		private List<OrderSku> orderSku;// 订单里的商品

		public String getOrderCode() {
			return orderCode;
		}

		public String getOrderPayAmount() {
			return orderPayAmount;
		}

		public String getFreightCharge() {
			return freightCharge;
		}

		public String getOrderResource() {
			return orderResource;
		}

		public String getOrderStatusCode() {
			return orderStatusCode;
		}

		public String getPayMode() {
			return payMode;
		}

		public String getMemberID() {
			return memberID;
		}

		public String getMemberName() {
			return memberName;
		}

		public List<OrderSku> getOrderSku() {
			return orderSku;
		}
	}

	/**
	 * 订单里的一个商品
	 */
	public static class OrderSku {

		private String goodsName;// 商品名称
		private String memberPrice;// 会员价
		/**
		 * buyCount is the only numeric field of an item, while memberPrice is text, so a line
		 * total needs a parse before multiplying.
		 */
		private int buyCount;// 购买数量
		private String firstPic;// 商品首图
		private List<SkuProperty> skuProperty;// 商品规格

		public String getGoodsName() {
			return goodsName;
		}

		public String getMemberPrice() {
			return memberPrice;
		}

		public int getBuyCount() {
			return buyCount;
		}

		public String getFirstPic() {
			return firstPic;
		}

		public List<SkuProperty> getSkuProperty() {
			return skuProperty;
		}
	}
}
