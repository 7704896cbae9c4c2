package com.tormedex.pay;

import java.util.Map;

/**
 * Result of an account or payment request.
 */
public interface Listener {

    /**
     * Only success carries a status next to the answer's fields.
     */
    void onSuccess(int status, Map<String, String> data);

    void onFail(Map<String, String> data);
}
