/*
 * Holds the reader's layout and look as public static fields that any code in the process can read
 * or change. Sizes are plain pixels and colours are packed ARGB ints, and a change shows wherever
 * a field is next read.
 */
package com.tormedex.reader.view;

import android.graphics.Bitmap;

/** The reader's look: sizes in pixels, colours, page-turn animation. */
public class ReaderConfig {
    /**
     * The paddings, footer height and column gap are raw pixels, not density-independent units, so
     * they do not scale with screen density unless they are set again.
     */
    public static int paddingLeft = 40;
    public static int paddingTop = 90;
    public static int paddingRight = 40;
    public static int paddingBottom = 40;
    public static int footerHeight = 50;
    public static int columnGap = 30;
    public static float headerTextSize = 12;
    public static int headerTextColor = 0xFF8A7F6A;
    public static int headerBaseline = 60;
    public static Bitmap headerIcon;
    public static int selectionColor = 0xFF2F7FD8;
    public static int noteColor = 0xFFD84B2F;
    public static Bitmap backgroundBitmap;
    public static int backgroundColor = 0xFFF4ECD8;
    public static boolean showDebugFrame;
    public static int textColor = 0xFF2B2B2B;
    /** 0 idle, 2 while a page turns. */
    public static int pageAnimState;
    public static boolean showHeader = true;
    public static float textSize = 48;
    public static float lineSpacing = 20;
    public static float selectSlop = 10;
    /** 0: pages turn without animation. */
    public static int pageAnim;
}
