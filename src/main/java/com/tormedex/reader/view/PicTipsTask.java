/*
 * Carries one PicTipsInfo captured at construction. run passes its picture path, x, y and width
 * with the view's context to readerListener.showPicTips.
 */
package com.tormedex.reader.view;

import readermodel.PicTipsInfo;

class PicTipsTask implements Runnable {
     final PicTipsInfo tipInfo;
    final  AkReaderView readerView;
    PicTipsTask(AkReaderView readerView, PicTipsInfo tipInfo) {
this.readerView=readerView;
        this.tipInfo = tipInfo;
    }

    @Override
    public void run() {
        readerView.readerListener.showPicTips(readerView.readerContext, tipInfo.picPath, tipInfo.x, tipInfo.y, tipInfo.width);
    }
}
