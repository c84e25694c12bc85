// Stand-in for the Alipay SDK's PayTask, a payment service that is not rebuilt: it never takes
// money and always answers unpaid (resultStatus 6001, user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    // 回答 resultStatus={..};memo={..};result={..}
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
