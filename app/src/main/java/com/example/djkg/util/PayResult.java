package com.example.djkg.util;

/**
 * Alipay's answer to a payment, e.g. resultStatus={9000};memo={};result={...}: resultStatus is
 * 9000 (paid), 8000 (being processed), 6001 (cancelled) or another failure code; result is the
 * signed answer the server checks.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /** The text between "key={" and the "}" that closes the field (the next "};", else the last "}"). */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start == -1) {
            return null;
        }
        start += prefix.length();
        int end = content.indexOf("};", start);
        if (end == -1) {
            end = content.lastIndexOf('}');
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
