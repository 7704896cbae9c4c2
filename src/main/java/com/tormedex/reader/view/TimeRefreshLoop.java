/*
 * Every 60 seconds while view.clockRunning is true, stores the current time in ReaderState.timeNow
 * and requests a repaint. The flag is checked only between sleeps, so stopping can lag up to a
 * minute.
 */
package com.tormedex.reader.view;

class TimeRefreshLoop implements Runnable {
    final AkReaderView view;
    TimeRefreshLoop(AkReaderView akReaderView) {
view=akReaderView;

    }

    @Override
    public void run() {
        try {
            // update the displayed time once a minute
            while (view.clockRunning) {
                ReaderState.timeNow = view.getTimeNow();

                view.postInvalidate();

                Thread.sleep(60000L);
            }

        } catch (InterruptedException e) {
        }
    }
}
