/*
 * Turns the calling thread into a looper thread for SaveHandler, then blocks in Looper.loop so
 * saves run there.
 */
package com.tormedex.reader.view;

import android.os.Looper;

class HandlerThreadRunner implements Runnable {
   final AkReaderView view;
    HandlerThreadRunner(AkReaderView akReaderView) {
view=akReaderView;
    }

    @Override
    public void run() {

        Looper.prepare();

        // Creating the handler here binds it to this thread's new looper, so it must come after
        // Looper.prepare and before loop.
        view.saveHandler = new SaveHandler(this);

        Looper.loop();
    }
}
