package pay.order;

/** Shows the WeChat-pay plugin's progress text while an order task runs. */
public interface PayProgressListener {

    /**
     * text is the message to show now.
     */
    void showProgress(String text);
}
