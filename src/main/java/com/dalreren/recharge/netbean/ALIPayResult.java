/*
 * Splits Alipay's raw pay result on ";" and takes the text inside each key's braces into the
 * matching field.
 */
package com.dalreren.recharge.netbean;

/**
 * What Alipay's PayTask.pay returns: "resultStatus={...};memo={...};result={...}".
 */
public class ALIPayResult {

    public String resultStatus;
    public String memo;
    public String result;

    public ALIPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // E.g. "memo={ok};result={x}" sets memo "ok" and result "x". A part without "={" or a
        // closing "}", or with an unknown key, is skipped; null input leaves all three null.
        for (String part : rawResult.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, open).trim();
            String value = part.substring(open + 2, part.length() - 1);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }
}
