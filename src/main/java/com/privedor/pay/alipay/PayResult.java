/*
 * Pulls the resultStatus value out of the raw Alipay result string with a regular expression.
 */
package com.privedor.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝同步返回的结果：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    /**
     * Captures everything between the braces after resultStatus=; for example,
     * "resultStatus={9000};memo={}" gives "9000".
     */
    private static final Pattern STATUS_PATTERN = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    private String resultStatus;

    public PayResult(String rawResult) {
        // A null string, or one without the field, leaves the status null.
        if (rawResult != null) {
            Matcher matcher = STATUS_PATTERN.matcher(rawResult);
            if (matcher.find()) {
                resultStatus = matcher.group(1);
            }
        }
    }

    /**
     * 结果状态码，如9000(成功)、4000(失败)、6001(取消)；没有时为null
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
