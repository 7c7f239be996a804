/*
 * Pulls the resultStatus value out of a semicolon-separated result string. A null string leaves
 * the status null.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                // Takes the text between the first "={" and the last "}", so resultStatus={abc}
                // yields abc.
                resultStatus = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
