package com.tormedex.reader.view;

/** Hears each page turn with the new position. */
public interface OnPageChangeListener {
    /**
     * The info holds the position the turn reached, not the one before it.
     */
    void onTurnNextPage(AkDocInfo info);

    void onTurnPrePage(AkDocInfo info);
}
