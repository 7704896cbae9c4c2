/*
 * While AkReaderView.refreshState stays 1, requests a repaint every 300 ms. postInvalidate lets
 * this run off the UI thread. It stops when ReaderRefreshTask resets the state or the thread is
 * interrupted.
 */
package com.tormedex.reader.view;

class PageRefreshLoop implements Runnable {
     final AkReaderView view;
    PageRefreshLoop(AkReaderView akReaderView) {
view=akReaderView;
    }

    @Override
    public void run() {
        try {
            // repaint every 300 ms while a refresh is in progress
            while (AkReaderView.refreshState == 1) {

                view.postInvalidate();

                Thread.sleep(300L);
            }

        } catch (InterruptedException e) {
        }
    }
}
