/*
 * Splits a raw payment result of key={value} pairs separated by semicolons, keeping the values of
 * resultStatus, result and memo and ignoring any other keys. Fields stay null when the input is
 * null or empty, or when a key never appears.
 */
package com.seldavik.alipay;

/**
 * 支付结果：解析支付调用返回的字符串，形如
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        int i = 0;
        while (i < rawResult.length()) {
            // Each pass looks for the next ={ from i; when none is left the loop stops, so any
            // trailing text is ignored.
            int eq = rawResult.indexOf("={", i);
            if (eq < 0) {
                break;
            }
            String key = rawResult.substring(i, eq).trim();
            int start = eq + 2;
            // 值以 "};" 或字符串末尾的 "}" 结束
            int end = rawResult.indexOf("};", start);
            int next;
            if (end < 0) {
                // For the final pair, the value runs up to the last }, e.g. memo={x} gives x; if
                // that brace lies before the value's start, the value runs to the end of the
                // string.
                end = rawResult.lastIndexOf("}");
                if (end < start) {
                    end = rawResult.length();
                }
                next = rawResult.length();
            } else {
                next = end + 2;
            }
            String value = rawResult.substring(start, end);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
            i = next;
        }
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
