package com.tormedex.reader.view;

class TouchDispatchTask implements Runnable {
    final AkReaderView view;
    TouchDispatchTask(AkReaderView akReaderView) {
view=akReaderView;
    }

    @Override
    public void run() {
        // replay the stored touch event, then restore the saved touch mode
        view.dispatchTouchEvent(view.pendingTouchEvent);
        AkReaderView.touchMode = view.pendingTouchMode;
    }
}
