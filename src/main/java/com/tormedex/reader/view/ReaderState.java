package com.tormedex.reader.view;

/** State the reader's threads share. */
public class ReaderState {
    /** Folder of the notes file "akbiji.kf". */
    public static String dataDir;
    /** The time shown in the page footer, refreshed once a minute. */
    public static volatile String timeNow;
}
