/*
 * Reloads the document while holding the AkReaderView class lock. For a valid path it either
 * clears showNotePending for .txt and .kf files or asks the listener to show notes once. Setting
 * refreshState to 0 ends PageRefreshLoop, and the last postInvalidate draws the final state.
 */
package com.tormedex.reader.view;

class ReaderRefreshTask implements Runnable {
   final  AkReaderView view;
    ReaderRefreshTask(AkReaderView akReaderView) {
view=akReaderView;
    }

    @Override
    public void run() {
        synchronized (AkReaderView.class) {
            view.reloadDocument();
            String docPath = view.filePath;
            if (AkReaderView.isValidPath(docPath)) {
                // plain text and note files have no note view to open
                if (docPath.endsWith(".txt") || docPath.endsWith(".kf")) {
                    AkReaderView.showNotePending = false;
                } else if (!view.noteViewed) {
                    view.readerListener.viewNote(view.readerContext);
                }
            }
            AkReaderView.refreshState = 0;
            view.postInvalidate();
        }

    }
}
