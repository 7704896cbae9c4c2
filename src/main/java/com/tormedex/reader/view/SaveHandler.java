/*
 * Runs on the looper thread that HandlerThreadRunner starts. It reacts only to message code 10 by
 * handing the document's current AkDocInfo to readerListener.saveDocument with true. Other codes
 * are ignored.
 */
package com.tormedex.reader.view;

import android.os.Handler;
import android.os.Message;

class SaveHandler extends Handler {
    final HandlerThreadRunner runner;
    SaveHandler(HandlerThreadRunner handlerThreadRunner) {
this.runner=handlerThreadRunner;
    }

    @Override  
    public void handleMessage(Message msg) {
        if (msg.what == 10) {
            AkDocInfo docInfo = runner.view.document.getDocInfo();
            runner.view.readerListener.saveDocument(docInfo, true);
        }
    }  
}
