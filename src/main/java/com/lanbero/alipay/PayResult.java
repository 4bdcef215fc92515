/*
 * Both entries are read once from the raw map at construction; a key that is absent leaves its
 * field null.
 */
package com.lanbero.alipay;

import java.util.Map;

/**
 * The parts of Alipay's payV2 answer: resultStatus and result.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    /**
     * A null map throws NullPointerException here.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
