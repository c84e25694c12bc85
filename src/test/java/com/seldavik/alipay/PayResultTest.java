/*
 * Checks that PayResult splits a reply made of key={value} pairs into its status, memo and result.
 */
package com.seldavik.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsStatusMemoAndResult() {
        PayResult r = new PayResult("resultStatus={9000};memo={处理成功};"
                + "result={partner=\"2088\"&out_trade_no=\"A1\"&success=\"true\"}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("处理成功", r.getMemo());
        assertEquals("partner=\"2088\"&out_trade_no=\"A1\"&success=\"true\"", r.getResult());
    }

    @Test
    public void keepsEmptyValuesAndSemicolonsInsideAValue() {
        // A semicolon inside braces belongs to the value, the unknown key extra is skipped, and
        // empty braces give an empty string.
        PayResult r = new PayResult("resultStatus={6001};memo={用户取消;未付款};extra={x};result={}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("用户取消;未付款", r.getMemo());
        assertEquals("", r.getResult());
    }
}
