/*
 * Pairs a ShopCarProduct with its checked state in the cart, so the selection is kept outside the
 * product object.
 */
package com.seldavik.entity;

import java.io.Serializable;

public class FlagShopCarProduct implements Serializable {
	
	private boolean mflag;//购物车商品的选中和未选中状态
	/**
	 * Because this class is Serializable, an instance also serializes its ShopCarProduct, which
	 * must then be serializable as well.
	 */
	private ShopCarProduct shopCarProduct;

	public FlagShopCarProduct(boolean mflag, ShopCarProduct shopCarProduct) {
		super();
		this.mflag = mflag;
		this.shopCarProduct = shopCarProduct;
	}

	public boolean isMflag() {
		return mflag;
	}

	public void setMflag(boolean mflag) {
		this.mflag = mflag;
	}

	public ShopCarProduct getShopCarProduct() {
		return shopCarProduct;
	}

	public void setShopCarProduct(ShopCarProduct shopCarProduct) {
		this.shopCarProduct = shopCarProduct;
	}

}
