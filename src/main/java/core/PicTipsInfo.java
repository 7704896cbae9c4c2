package core;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormedex.reader.view.AkReaderView;
import com.tormedex.reader.view.ReaderConfig;
import com.tormedex.reader.view.ViewStateListener;

import util.LayoutUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One laid-out character of a page. The constructor places it after the previous item: on the same
 * line when it fits, else at the start of the next line; a line break ('\n', or the chapter break
 * '\u0005') starts a new line, and the first line of a chapter is indented by two characters.
 * y is the top of the item's box; layout never clamps it (backward paging lays out past the page).
 */
public class PicTipsInfo {
    /** When set, the marker character does not flag the items before it. */
    public static boolean markerDisabled;
    /** Widths measured during the current page build. */
    private static final Map<Character, Float> widths = new HashMap<Character, Float>();
    private static final Paint markPaint = new Paint();

    public char ch;
    public float x;
    public float y;
    public float width;
    public float height;
    public int start;
    public int end;
    /** 0 text, 1 layout control (line break, blank), 2 object. */
    public int type;
    public int noteId = -1;
    public int markMode;
    public boolean underlined;
    public boolean highlighted;
    public boolean noteEnd;
    public boolean beforeMarker;

    /** Starts a page build: widths are measured afresh with the page's paint. */
    public static void resetState() {
        widths.clear();
    }

    public PicTipsInfo(char ch, PicTipsInfo last, char prevCh, float x, float y, float prevHeight, float contentWidth,
                       float contentHeight, Paint paint, ViewStateListener listener, int lineCount, List<PicTipsInfo> linePics) {
        this.ch = ch;
        this.height = LayoutUtil.getLineHeight(paint);
        if (ch < ' ') {
            type = 1;
        } else if (ch >= '\u0780' && ch <= '\u0dff') {
            type = 2;
        } else if (ch >= '\u076c' && ch <= '\u077f') {
            type = 1;
        } else {
            type = 0;
        }
        this.width = type == 1 ? 0 : measure(paint, ch);
        float lineStep = (prevHeight < 0 ? height : prevHeight) + ReaderConfig.lineSpacing;
        if (prevHeight >= 0 && (prevCh == '\n' || prevCh == '\u0005')) {
            x = ReaderConfig.paddingLeft;
            y += lineStep;
        } else if (prevHeight >= 0 && x + width > contentWidth) {
            x = ReaderConfig.paddingLeft;
            y += lineStep;
        }
        if (prevCh == '\u0005' && x == ReaderConfig.paddingLeft && type == 0 && !Character.isWhitespace(ch) && ch != '\u3000') {
            x += 2 * measure(paint, '\u4ec0');
        }
        this.x = x;
        this.y = y;
    }

    private static float measure(Paint paint, char c) {
        Float w = widths.get(c);
        if (w == null) {
            w = paint.measureText(String.valueOf(c));
            widths.put(c, w);
        }
        return w;
    }

    /** Draws the character into the page (page true) or over it in the paint's colour (a selection). */
    public void draw(Canvas canvas, Paint paint, boolean page) {
        if (type != 1) {
            canvas.drawText(String.valueOf(ch), x, y + LayoutUtil.getAscent(paint), paint);
        }
    }

    /** The underline, highlight and note-end mark of a note. */
    public void drawMarks(Canvas canvas, AkReaderView view) {
        if (!underlined && !highlighted && !noteEnd) {
            return;
        }
        markPaint.setColor(ReaderConfig.noteColor);
        if (underlined) {
            markPaint.setStrokeWidth(2);
            canvas.drawLine(x, y + height, x + width, y + height, markPaint);
        }
        if (highlighted) {
            markPaint.setAlpha(80);
            canvas.drawRect(x, y, x + width, y + height, markPaint);
            markPaint.setAlpha(255);
        }
        if (noteEnd) {
            canvas.drawCircle(x + width, y + height, 4, markPaint);
        }
    }

    /** The selection being dragged, over the page on screen. */
    public void drawOverlay(Canvas canvas) {
        if (markMode != 0) {
            markPaint.setColor(ReaderConfig.selectionColor);
            markPaint.setAlpha(90);
            canvas.drawRect(x, y, x + width, y + height, markPaint);
            markPaint.setAlpha(255);
        }
    }
}
