package com.tormedex.reader.view;

/** The open document as the save thread sees it. */
public interface ReaderDocument {
    /** Where the reader stood at the last page change. */
    AkDocInfo getDocInfo();
}
