package render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormedex.reader.view.ReaderConfig;

/** Two-column pages: whether they are on, and the line between the columns. */
public class DrawFlags {
    public static boolean doublePage;

    public static void drawDivider(Canvas canvas) {
        // A fresh paint is made on each call, in the header text colour.
        Paint paint = new Paint();
        paint.setColor(ReaderConfig.headerTextColor);
        // The divider runs down the middle, from the top padding to the bottom padding.
        float x = canvas.getWidth() / 2f;
        canvas.drawLine(x, ReaderConfig.paddingTop, x, canvas.getHeight() - ReaderConfig.paddingBottom, paint);
    }
}
