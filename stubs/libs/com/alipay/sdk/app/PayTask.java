// Stand-in for the Alipay SDK's PayTask, a payment service that is not rebuilt: it never takes
// money and answers unpaid (resultStatus 6001, user cancelled) unless a test calls answerPaidForTests.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    // 只供测试调用：让之后的支付回答已付款
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    // 阻塞片刻，回答 resultStatus={..};memo={..};result={..}
    public String pay(String orderInfo, boolean showLoading) {
        // Unlike the SDK, opens no Alipay payment flow: it just sleeps and answers a fixed result.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
