package com.tormedex.reader.view;

/** The reader view's state as handed to layout and drawing (the reader view itself here). */
public interface ViewStateListener {
}
