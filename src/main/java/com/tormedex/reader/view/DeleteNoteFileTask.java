/*
 * Deletes the note file akbiji.kf under ReaderState.dataDir. The stored view is not read by run.
 */
package com.tormedex.reader.view;

import java.io.File;

import readerutil.FileUtil;

class DeleteNoteFileTask implements Runnable {
    final AkReaderView view;
    DeleteNoteFileTask(AkReaderView akReaderView) {
view=akReaderView;
    }

    @Override
    public void run() {
        FileUtil.deleteFile(new File(ReaderState.dataDir + "/akbiji.kf"));
    }
}
