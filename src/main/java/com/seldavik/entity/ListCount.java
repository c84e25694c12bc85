/*
 * Holds three integer counters for order badges; each is zero until set.
 */
package com.seldavik.entity;

/**
 * 商品列表红点和未读消息数量
 */
public class ListCount {

	/**
	 * The accessor names follow this field spelling, so renaming it changes getRecevie/setRecevie
	 * for every caller.
	 */
	private int recevie;// 待收货
	private int to_pay;// 待付款
	private int to_receive;// 待评价

	public int getRecevie() {
		return recevie;
	}

	public void setRecevie(int recevie) {
		this.recevie = recevie;
	}

	public int getTo_pay() {
		return to_pay;
	}

	public void setTo_pay(int to_pay) {
		this.to_pay = to_pay;
	}

	public int getTo_receive() {
		return to_receive;
	}

	public void setTo_receive(int to_receive) {
		this.to_receive = to_receive;
	}

}
