package cn.tormedex.sdk;

/**
 * The host app's callback for AkBookService's calls.
 */
public interface AkBookCallback {

    /**
     * @param begin where the answer starts (0)
     * @param total 0 while a load has started, 1 with the answer in obj
     * @param obj   the answer: a message text, or an AkBookInfo for content
     */
    void onResult(int begin, int total, Object obj);

    /**
     * begin as in onResult.
     */
    void onFail(int begin, String info);
}
