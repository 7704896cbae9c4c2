package util;

import android.graphics.Paint;

import com.tormedex.reader.view.ViewStateListener;

import core.PicTipsInfo;

import java.util.List;

/** Text metrics for page layout, and the justification of full lines. */
public class LayoutUtil {
    private static float lineHeight;
    private static float ascent;

    /** Drops the metrics of the old paint. */
    public static void reset() {
        lineHeight = 0;
        ascent = 0;
    }

    /** Height of a line of the paint's text, without spacing. */
    public static float getLineHeight(Paint paint) {
        if (lineHeight <= 0) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            lineHeight = fm.descent - fm.ascent;
            ascent = -fm.ascent;
            if (lineHeight <= 0) {
                lineHeight = paint.getTextSize();
                ascent = lineHeight * 0.8f;
            }
        }
        return lineHeight;
    }

    /** Distance from a line's top to its baseline. */
    public static float getAscent(Paint paint) {
        getLineHeight(paint);
        return ascent;
    }

    /** Whole-pixel width of the text, at least 1. */
    public static int measureWidth(Paint paint, String text, ViewStateListener listener) {
        return Math.max(1, (int) Math.ceil(paint.measureText(text)));
    }

    /**
     * Spreads each line that wrapped (its next item starts a lower line, and it does not end in a
     * line break) so that it ends at rightEdge. The page's last line stays as it is.
     */
    public static void justify(List<PicTipsInfo> items, float rightEdge) {
        int lineStart = 0;
        for (int i = 1; i <= items.size(); i++) {
            if (i < items.size() && items.get(i).y == items.get(lineStart).y) {
                continue;
            }
            if (i < items.size()) {
                PicTipsInfo last = items.get(i - 1);
                int gaps = i - 1 - lineStart;
                float spare = rightEdge - (last.x + last.width);
                if (last.ch != '\n' && last.ch != '\u0005' && gaps > 0 && spare > 0 && spare < last.width * 2) {
                    for (int k = lineStart + 1; k < i; k++) {
                        items.get(k).x += spare * (k - lineStart) / gaps;
                    }
                }
            }
            lineStart = i;
        }
    }
}
