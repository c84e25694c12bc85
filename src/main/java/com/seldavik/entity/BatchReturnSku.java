/*
 * Wraps one ordered line item, an OrderDetails.MOrderSku, with a selection flag and a return
 * quantity, so a list of these can back a batch return.
 */
package com.seldavik.entity;

import java.io.Serializable;

/**
 * 申请退货
 *
 */
public class BatchReturnSku implements Serializable {
     /**
      * Because the field is named isCheck, its accessors are isCheck() and setCheck().
      */
     private boolean isCheck;
     private int returnNum;
     /**
      * Java serialization of this object also serializes the referenced MOrderSku, which declares
      * Serializable.
      */
     private OrderDetails.MOrderSku mOrderSku;

    public BatchReturnSku(boolean isCheck, int returnNum, OrderDetails.MOrderSku mOrderSku) {
        this.isCheck = isCheck;
        this.returnNum = returnNum;
        this.mOrderSku = mOrderSku;
    }

    public int getReturnNum() {
        return returnNum;
    }

    public void setReturnNum(int returnNum) {
        this.returnNum = returnNum;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public OrderDetails.MOrderSku getmOrderSku() {
        return mOrderSku;
    }

    public void setmOrderSku(OrderDetails.MOrderSku mOrderSku) {
        this.mOrderSku = mOrderSku;
    }
}
