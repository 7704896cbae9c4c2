package app.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import render.DrawFlags;

import core.BasePageView;
import core.EpubHelper;
import core.PicTipsInfo;
import core.TextRange;

import paging.Page;
import paging.PageBitmap;
import paging.Selection;

import util.CharUtil;
import util.CharsetDetector;
import util.CharsetInfo;
import util.DensityUtil;
import util.FileUtil;
import util.LayoutUtil;
import util.Logger;

import com.tormedex.reader.view.AkDocInfo;
import com.tormedex.reader.view.AkReaderView;
import com.tormedex.reader.view.ChapterInfo;
import com.tormedex.reader.view.DocReader;
import com.tormedex.reader.view.ReadProgress;
import com.tormedex.reader.view.ReaderConfig;
import com.tormedex.reader.view.ViewStateListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ReaderPageView extends BasePageView {
    private static int pageWidth = 0;
    private boolean isTextFile;
    private float touchDownY;
    private float lastTouchX;
    private boolean crossedLeft;
    private boolean crossedRight;
    protected boolean shiftPending;
    private boolean chapterBreakPending;
    private boolean hasNextChapter;
    private volatile ReadProgress progress = null;
    protected String filePath = null;
    protected DocReader docReader = null;
    protected long docLength = 0;
    private int pageHeight = 0;
    private String fileName = null;
    private Paint textPaint = null;
    private Paint headerPaint = null;
    private int charsPerPage = 0;
    private float contentWidth = 0;
    private float contentHeight = 0;
    private int lineCount = 0;
    private int charsPerLine = 0;
    private CharsetInfo charset = null;
    private Selection selection = null;
    private Paint framePaint = null;
    private int chapterIndex = 0;
    protected boolean seekToStartPending = false;
    private List<Integer> selectedIndexes = new ArrayList<Integer>(50);
    AkDocInfo docInfo = null;

    public ReaderPageView(AkReaderView av) {
        super(av);
    }

    private static int getBackgroundTextColor(int color) {
        return (color == -1) ? -1118482 : color;
    }

    private int buildItem(long xOffset, int pageLineCount, List<PicTipsInfo> linePics, PicTipsInfo info) {
        linePics.add(info);
        int charWidth = this.charset.byteLength(info.ch);
        info.start = (int) (xOffset + pageLineCount);
        info.end = info.start + charWidth;
        return pageLineCount + charWidth;
    }

    private PicTipsInfo createItem(List<PicTipsInfo> linePics, char ch, boolean isEmptyPage) {
        PicTipsInfo newPic = null;
        if (linePics.isEmpty()) {
            int indent = 0;
            if (AkReaderView.indentChapterStart && isEmptyPage) {
                indent = 5;
            }
            newPic = new PicTipsInfo(ch, null, (char) indent, ReaderConfig.paddingLeft, ReaderConfig.paddingTop, -1.0F, this.contentWidth, this.contentHeight, this.textPaint, this.stateListener, this.lineCount, linePics);
        } else {
            PicTipsInfo last = linePics.get(linePics.size() - 1);
            newPic = new PicTipsInfo(ch, last, last.ch, last.x + last.width, last.y, last.height, this.contentWidth, this.contentHeight, this.textPaint, this.stateListener, this.lineCount, linePics);
        }
        return newPic;

    }

    public static ChapterPosition findBookmark(AkReaderView akView, long position, int pageIndex, List<ChapterInfo> chapters) {
        if (akView == null || chapters == null || akView.getChapters() == null) {
            return null;
        }
        int index = 0;
        for (ChapterInfo chap : chapters) {
            if (index == pageIndex) {
                ChapterPosition temp = new ChapterPosition();
                temp.chapterId = chap.id;
                temp.offset = position;
                return temp;
            }
            position -= chap.length;
            index++;
        }
        return null;
    }

    private PageBitmap createPage(List<PicTipsInfo> linePics, long startIndex, int charCount, int newWordCnt) {
        PageBitmap bitmap = this.readerView.pageCache.obtainBitmap(pageWidth, this.pageHeight);
        Canvas canvas = new Canvas(bitmap.bitmap);
        drawContent(canvas, linePics, this.stateListener, startIndex, charCount, newWordCnt);
        return bitmap;
    }

    private void addSelection(PicTipsInfo current, int curIndex) {
        if ((current.ch < '\u076c' || current.ch > '\u0dff')) {
            if (current.ch != '\u0005') {
                current.markMode = AkReaderView.markStyle;
                this.selectedIndexes.add(Integer.valueOf(curIndex));
            }
        }
    }

    private void updateLayout(List<PicTipsInfo> pics) {
        if (DrawFlags.doublePage) {
            LayoutUtil.justify(pics, pageWidth / 2 - ReaderConfig.columnGap);
            // items in the lower half of the doubled height move up into the right column
            float moveUpPower = 0.0f;
            boolean firstColumn = true;
            for (PicTipsInfo info : pics) {
                if (info.y > this.contentHeight / 2.0f) {
                    if (firstColumn) {
                        firstColumn = false;
                        moveUpPower = (this.contentHeight / 2.0f) - info.y;
                    }
                    info.y -= ((this.contentHeight / 2.0f) - ReaderConfig.paddingTop) - moveUpPower;
                    info.x += pageWidth / 2 + ReaderConfig.columnGap - ReaderConfig.paddingLeft;
                }
            }
            return;
        }
        LayoutUtil.justify(pics, pageWidth - ReaderConfig.paddingLeft);
    }

    private void updateNote(String[] param) {
        if (param != null) {
            int noteId = Integer.parseInt(param[0]);
            long start = Long.parseLong(param[1]);
            long end = Long.parseLong(param[2]);
            if (param[3] != null) {
                this.selection.text = param[3];
            }
            List<PicTipsInfo> page = this.pageCache.getPages()[1].getItems();
            if (!(this.selection.start == start && this.selection.end == end)) {
                for (PicTipsInfo item : page) {
                    if (item.start >= start && item.end <= end) {
                        item.markMode = AkReaderView.markStyle;
                    }
                }
            }
            for (PicTipsInfo item : page) {
                if (item.markMode != 0) {
                    item.noteId = noteId;
                    if (this.selection.style == 1) {
                        item.underlined = true;
                    } else if (this.selection.style == 2) {
                        item.highlighted = true;
                    }
                    item.markMode = 0;
                }
            }
            this.selection = null;
        }
    }

    private int removeItem(long xOffset, int pageLineCount, List<PicTipsInfo> linePics, PicTipsInfo info) {
        linePics.remove(info);
        int charWidth = this.charset.byteLength(info.ch);
        info.start = (int) (xOffset - pageLineCount);
        info.end = info.start - charWidth;
        return pageLineCount - charWidth;
    }

    private void renderPageBitmap(boolean finger) {
        Page current = this.pageCache.getPages()[1];
        Bitmap cache = current.getBitmap();
        Canvas canvas = new Canvas(cache);
        if (finger) {
            updateNote(this.readerView.docHandler.addNoteByPosition(this.docReader, this.charset.getName(), this.docReader.getChapterName(current.chapterIndex), this.selection.text, this.filePath, this.selection.start, this.selection.end, this.selection.style, this.docLength, current.chapterIndex, getEncoding(), this.readerView, this.readerView.getChapters().getChapterList()));
        }
        try {
            drawContent(canvas, current.getItems(), this.stateListener, current.startPos, current.getLength(), current.chapterIndex);
        } catch (Exception e) {
            Logger.logException(e);
        }
        this.pageCache.getPages()[1].setBitmap(cache);
    }

    @Override
    public int getItemAtY(float x, float y) {
        Page[] pages = this.pageCache.getPages();
        if (pages[1] != null) {
            for (PicTipsInfo cur : pages[1].getItems()) {
                if (cur.noteEnd && y > cur.y && y < cur.y + cur.height) {
                    return cur.noteId;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemAt(int xPos, int yPos) {
        Page[] pages = this.pageCache.getPages();
        if (pages[1] != null) {
            for (PicTipsInfo cur : pages[1].getItems()) {
                if (yPos >= cur.y && yPos <= cur.y + cur.height && cur.x <= ((float) xPos) && cur.x + cur.width > ((float) xPos)) {
                    if (cur.noteId != -1) {
                        return cur.noteId;
                    }
                    if (cur.type == 2) {
                        return -cur.ch;
                    }
                }
            }
        }
        return -1;
    }

    protected Page loadPageForward(long startIndex) throws UnsupportedEncodingException {
        byte[] buf;
        PicTipsInfo.resetState();
        int pageLineCount = 0;
        int newPos = -1;
        List<PicTipsInfo> linePics = new ArrayList<PicTipsInfo>();
        this.docReader.seek(startIndex);
        boolean isEmptyPage = this.docReader.getChapterOffset() == 0;
        int bytesPerPage = this.charsPerPage * 4;
        byte[] buf2 = new byte[bytesPerPage];
        int byteCount = this.docReader.read(buf2);
        this.chapterIndex = this.docReader.getChapterIndex(true);
        if (byteCount < 0) {
            return null;
        }
        if (byteCount < buf2.length) {
            buf = new byte[byteCount];
            System.arraycopy(buf2, 0, buf, 0, buf.length);
        } else {
            buf = buf2;
        }
        String words = new String(buf, this.charset.getName());
        int wordCnt = words.length();
        boolean isChapterEnd = false;
        int i = 0;
        while (i < wordCnt) {
            // a short blank tail is counted as read without being laid out
            if (wordCnt - i > 0 && wordCnt - i < 10 && TextUtils.isEmpty(words.substring(i).trim())) {
                pageLineCount += wordCnt - i;
                break;
            }
            char c = words.charAt(i);
            if (this.isTextFile && Math.abs(c) < '\t') {
                c = '\u0002';
            }
            if (c == '\u077e') {
                isChapterEnd = true;
            }
            if (c == '\u077b' && !PicTipsInfo.markerDisabled && linePics.size() > 0) {
                Iterator<PicTipsInfo> it = linePics.iterator();
                while (it.hasNext()) {
                    it.next().beforeMarker = true;
                }
            }
            PicTipsInfo tmp = createItem(linePics, c, isEmptyPage);
            if (tmp.y + tmp.height > this.contentHeight) {
                if (c != '\u0005') {
                    tmp = linePics.get(linePics.size() - 1);
                    if (tmp.y + tmp.height > this.contentHeight) {
                        pageLineCount = removeItem(startIndex, pageLineCount, linePics, tmp);
                    }
                    break;
                }
                pageLineCount = buildItem(startIndex, pageLineCount, linePics, tmp);
                break;
            }
            pageLineCount = buildItem(startIndex, pageLineCount, linePics, tmp);
            if (c == '\u0005' && linePics.size() > 1) {
                break;
            }
            if (c >= '\u0780' && c <= '\u0dff') {
                newPos = i;
            }
            i++;
        }
        PicTipsInfo pic = linePics.isEmpty() ? null : linePics.get(linePics.size() - 1);
        if (this.chapterBreakPending && !this.hasNextChapter) {
            this.chapterBreakPending = false;
            this.docReader.seek(startIndex);
            return null;
        } else if (pic != null && pic.ch == '\u0005') {
            this.hasNextChapter = this.docReader.hasNextChapter(this.chapterIndex);
            this.chapterBreakPending = true;
        } else {
            this.chapterBreakPending = false;
        }
        this.docReader.seek(((long) pageLineCount) + startIndex);
        Page tp = null;
        if (linePics.size() > 0) {
            updateLayout(linePics);
            tp = new Page(createPage(linePics, startIndex, pageLineCount, this.chapterIndex), linePics, startIndex, pageLineCount, this.chapterIndex);
            tp.chapterEnd = isChapterEnd;
            tp.specialCharPos = newPos;
            tp.endsWithBreak = this.chapterBreakPending;
        }
        return tp;
    }

    @Override
    public String getFilePath() {
        return this.filePath;
    }

    String ellipsize(Paint textPaint, String text, float lengthLimit) {
        if (text == null) {
            return null;
        }
        if (textPaint.measureText(text) <= lengthLimit) {
            return text;
        }
        text = text.substring(0, text.length() - 1);
        float ellipWidth = textPaint.measureText("...");
        while (textPaint.measureText(text) + ellipWidth > lengthLimit) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    @Override
    public void seekToPercent(float percent) {
        if (percent <= 0.01f) {
            this.progress.position = 0L;
        } else if (percent >= 99.99f) {
            this.progress.position = this.docLength - 1;
        } else {
            this.progress.position = (long) (((float) (this.docLength - 1)) * (percent / 100.0f));
        }
        loadProgress(this.progress);
    }

    @Override
    public void resetLayout(int newWidth, int newHeight, boolean loadPage) {
        if (!this.readerView.scroller.isFinished()) {
            this.readerView.scroller.abortAnimation();
        }
        this.readerView.scrollState = 0;
        if (loadPage) {
            setPageSize(newWidth, newHeight);
            loadProgress(this.progress);
            return;
        }
        setPageSize(newWidth, newHeight);
    }

    @Override
    public void drawPage(Canvas canvas) {
        for (PicTipsInfo pic : this.pageCache.getPages()[1].getItems()) {
            pic.drawOverlay(canvas);
        }
    }

    public void drawHeader(Canvas canvas, Paint textPaint, String chapter, String title) {
        textPaint.setTextSize(DensityUtil.toPixels((Context) (Activity) this.readerView.context, ReaderConfig.headerTextSize));
        textPaint.setColor(ReaderConfig.headerTextColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        int count = 0;
        int cnt = 0;
        if (chapter != null && chapter.length() > 0) {
            count = 1;
        }
        if (title != null && title.length() > 0) {
            cnt = 1;
        }
        float longSectionWidth = 0.0f;
        switch (cnt + count) {
            case 0:
                return;
            case 1:
                longSectionWidth = (this.contentWidth - ((float) ReaderConfig.paddingLeft)) * 0.9f;
                break;
            case 2:
                longSectionWidth = (this.contentWidth - ((float) ReaderConfig.paddingLeft)) * 0.45f;
                break;
        }
        if (1 == count) {
            canvas.drawText(ellipsize(textPaint, chapter, longSectionWidth), (float) ReaderConfig.paddingLeft, (float) ReaderConfig.headerBaseline, textPaint);
        }
        int bottomPos = ReaderConfig.headerBaseline;
        if (ReaderConfig.headerIcon != null && !ReaderConfig.headerIcon.isRecycled()) {
            canvas.drawBitmap(ReaderConfig.headerIcon, (float) ((pageWidth - ReaderConfig.headerIcon.getWidth()) - ReaderConfig.paddingLeft), ((float) bottomPos) - textPaint.getTextSize(), textPaint);
        } else if (1 == cnt) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(ellipsize(textPaint, title, longSectionWidth), this.contentWidth, (float) bottomPos, textPaint);
        }
    }

    @Override
    public void drawSelection(Canvas canvas, TextRange range) {
        List<PicTipsInfo> pics = this.pageCache.getPages()[1].getItems();
        int color = this.textPaint.getColor();
        this.textPaint.setColor(ReaderConfig.selectionColor);
        for (PicTipsInfo cur : pics) {
            if (cur.start >= range.start && cur.end <= range.end) {
                cur.draw(canvas, this.textPaint, false);
            }
        }
        this.textPaint.setColor(color);
    }

    @Override
    public void drawContent(Canvas canvas, List<PicTipsInfo> linePics, ViewStateListener listener, long startIndex, int charCount, int newWordCnt) {
        canvas.drawColor(Color.WHITE);
        PicTipsInfo last = null;
        if (ReaderConfig.backgroundBitmap == null || ReaderConfig.backgroundBitmap.isRecycled()) {
            canvas.drawColor(getBackgroundTextColor(ReaderConfig.backgroundColor));
        } else {
            canvas.drawBitmap(ReaderConfig.backgroundBitmap, new Rect(0, 0, ReaderConfig.backgroundBitmap.getWidth(), ReaderConfig.backgroundBitmap.getHeight()), new Rect(0, 0, pageWidth, this.pageHeight), null);
        }
        boolean chapterEnd = false;
        if (ReaderConfig.showDebugFrame) {
            if (this.framePaint == null) {
                this.framePaint = new Paint();
                this.framePaint.setColor(872349696);
                this.framePaint.setStyle(Paint.Style.STROKE);
                this.framePaint.setStrokeWidth(3.0f);
            }
            canvas.drawRect(ReaderConfig.paddingRight, ReaderConfig.paddingTop, pageWidth - ReaderConfig.paddingLeft, this.pageHeight - (ReaderConfig.paddingBottom + ReaderConfig.footerHeight), this.framePaint);
        }
        this.textPaint.setColor(getBackgroundTextColor(ReaderConfig.textColor));
        if (linePics != null) {
            List<Selection> selections = FileUtil.loadNotes(this.filePath, startIndex, startIndex + ((long) charCount), this.readerView);
            for (Selection selection : selections) {
                for (PicTipsInfo cur : linePics) {
                    if (cur.type == 0) {
                        if (cur.start >= selection.start && cur.end <= selection.end) {
                            if (selection.style == 1) {
                                cur.underlined = true;
                            } else if (selection.style == 2) {
                                cur.highlighted = true;
                            }
                            cur.noteId = selection.noteId;
                            last = cur;
                        } else if (cur.end > selection.end) {
                            if (last != null && selection.showEndMark) {
                                last.noteEnd = true;
                                last = null;
                            }
                            break;
                        }
                    }
                }
                if (last != null && selection.showEndMark) {
                    last.noteEnd = true;
                    last = null;
                }
            }
            for (PicTipsInfo cur : linePics) {
                if (cur.ch == '\u077e') {
                    chapterEnd = true;
                }
                cur.draw(canvas, this.textPaint, true);
                cur.drawMarks(canvas, this.readerView);
            }
        }
        if (ReaderConfig.pageAnimState == 0 && ReaderConfig.showHeader && !chapterEnd && this.docInfo != null) {
            drawHeader(canvas, this.headerPaint, this.docInfo.chapterName, this.docInfo.bookName);
        }
        if (DrawFlags.doublePage) {
            DrawFlags.drawDivider(canvas);
        }
    }

    @Override
    public void setDocInfo(AkDocInfo docInfo) {
        if (docInfo == null) {
            this.docInfo = null;
            return;
        }
        try {
            this.docInfo = docInfo.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void loadProgress(ReadProgress pg) {
        if (this.docReader != null) {
            if (pg != null) {
                try {
                    this.progress = pg.copy();
                } catch (CloneNotSupportedException e) {
                    Logger.logException(e);
                }
            }
            try {
                if (this.progress.position <= 0) {
                    this.progress.position = 0;
                    this.shiftPending = false;
                    this.docReader.seek(this.progress.position);
                    this.progress.position += (long) this.charset.getBomLength(this.docReader);
                    if (this.pageCache.getPages()[1] != null) {
                        this.pageCache.getPages()[1].recycle();
                        this.pageCache.getPages()[1].clear();
                    }
                    this.pageCache.getPages()[1] = loadPageForward(this.progress.position);
                    if (this.pageCache.getPages()[2] != null) {
                        this.pageCache.getPages()[2].recycle();
                        this.pageCache.getPages()[2].clear();
                    }
                    this.pageCache.getPages()[2] = loadPageForward(this.progress.position + this.pageCache.getPages()[1].getLength());
                    if (this.pageCache.getPages()[0] != null) {
                        this.pageCache.getPages()[0].recycle();
                        this.pageCache.getPages()[0].clear();
                        this.pageCache.getPages()[0] = null;
                    }
                } else if (this.progress.position >= this.docLength - 1) {
                    this.progress.position = this.docLength;
                    this.shiftPending = true;
                    this.docReader.seek(this.progress.position);
                    int pre = this.charset.alignToChar(this.docReader);
                    this.progress.position += (long) pre;
                    if (this.pageCache.getPages()[1] != null) {
                        this.pageCache.getPages()[1].recycle();
                        this.pageCache.getPages()[1].clear();
                    }
                    this.pageCache.getPages()[1] = loadPageBackward(this.progress.position);
                    if (this.pageCache.getPages()[0] != null) {
                        this.pageCache.getPages()[0].recycle();
                        this.pageCache.getPages()[0].clear();
                    }
                    this.pageCache.getPages()[0] = loadPageBackward(this.progress.position - this.pageCache.getPages()[1].getLength());
                    if (this.pageCache.getPages()[2] != null) {
                        this.pageCache.getPages()[2].recycle();
                        this.pageCache.getPages()[2].clear();
                        this.pageCache.getPages()[2] = null;
                    }
                } else {
                    this.shiftPending = true;
                    this.docReader.seek(this.progress.position);
                    int start = this.charset.alignToChar(this.docReader);
                    this.progress.position += (long) start;
                    if (this.pageCache.getPages()[1] != null) {
                        this.pageCache.getPages()[1].recycle();
                        this.pageCache.getPages()[1].clear();
                    }
                    this.pageCache.getPages()[1] = loadPageForward(this.progress.position);
                    if (this.pageCache.getPages()[2] != null) {
                        this.pageCache.getPages()[2].recycle();
                        this.pageCache.getPages()[2].clear();
                    }
                    this.pageCache.getPages()[2] = loadPageForward(this.progress.position + this.pageCache.getPages()[1].getLength());
                    if (this.pageCache.getPages()[0] != null) {
                        this.pageCache.getPages()[0].recycle();
                        this.pageCache.getPages()[0].clear();
                    }
                    this.pageCache.getPages()[0] = loadPageBackward(this.progress.position);
                }
                this.readerView.refreshView();
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }

    @Override
    public boolean canOpen(String fileName) {
        return true;
    }

    @Override
    public boolean open(String fileName, int w, int h) {
        if (fileName.toLowerCase().endsWith(".epub")) {
            this.filePath = EpubHelper.extract(fileName, this.readerView);
            if (this.filePath == null) {
                return false;
            }
        } else {
            this.filePath = fileName;
        }
        String lowercase = this.filePath.toLowerCase();
        this.isTextFile = lowercase.endsWith(".txt") || lowercase.endsWith(".kf");
        this.headerPaint = new Paint();
        this.headerPaint.setLinearText(false);
        this.headerPaint.setAntiAlias(true);
        this.headerPaint.setSubpixelText(false);
        this.headerPaint.setTextSize(DensityUtil.toPixels((Activity) this.readerView.context, 12.0f));
        this.pageCache = this.readerView.pageCache;
        this.stateListener = this.readerView.getStateChangedListener();
        try {
            this.charset = CharsetDetector.getInstance().detect(this.filePath);
            File docFile = new File(this.filePath);
            saveState(false);
            this.docReader = DocReaderFactory.open(docFile, this.readerView);
            this.docLength = this.docReader.length();
            int pos = this.filePath.lastIndexOf(47);
            if (pos > 0) {
                this.fileName = this.filePath.substring(pos + 1);
            }
            this.progress = new ReadProgress(this.filePath, 0, this.fileName, null, System.currentTimeMillis());
        } catch (Exception e) {
            return false;
        }
        setPageSize(w, h);
        return true;
    }

    @Override
    public boolean saveState(boolean isAutoBookmark) {
        if (!(this.pageCache == null || this.pageCache.getPages()[1] == null)) {
            this.progress.pageText = this.pageCache.getPages()[1].toString();
            this.progress.chapterIndex = this.pageCache.getPages()[1].chapterIndex;
            if (this.docReader != null && this.progress != null) {
                this.progress.chapterName = getPageText();
                this.progress.length = this.docLength;
                this.progress.time = System.currentTimeMillis();
                this.progress.type = 102;
                ChapterPosition chapterPosition = findBookmark(this.readerView, this.progress.position, this.progress.chapterIndex, this.readerView.getChapters().getChapterList());
                if (chapterPosition != null) {
                    this.progress.chapterOffset = chapterPosition.offset;
                    this.progress.chapterId = chapterPosition.chapterId;
                }
                if (this.readerView.docHandler.saveDocument(getBookmark(), true) >= 0 && isAutoBookmark && !this.readerView.isUploadDisabled()) {
                    this.readerView.docHandler.uploadAutoBookmark(this.readerView.context, this.progress.bookId);
                }
            }
        }
        try {
            if (this.docReader != null) {
                this.docReader.close();
                this.docReader = null;
            }
        } catch (Exception e) {
        }
        if (this.pageCache != null) {
            this.pageCache.clear();
        }
        return true;
    }

    @Override
    public TextRange getNoteAt(int x, int y) {
        if (this.pageCache.getPages()[1] == null) {
            return null;
        }
        List<PicTipsInfo> pics = this.pageCache.getPages()[1].getItems();
        if (pics != null) {
            for (PicTipsInfo cur : pics) {
                if (y > cur.y && y < cur.y + cur.height) {
                    if (FileUtil.notes == null) {
                        return null;
                    }
                    for (TextRange range : FileUtil.notes) {
                        if (range.start <= ((long) cur.start) && range.end >= ((long) cur.end)) {
                            return range;
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    protected Page loadPageBackward(long startIndex) throws UnsupportedEncodingException {
        PicTipsInfo.resetState();
        boolean isChapterEnd = false;
        int newPos = -1;
        int pageLineCount = 0;
        List<PicTipsInfo> linePics = new ArrayList<PicTipsInfo>();
        this.docReader.seek(startIndex);
        boolean isFirstTwoPage = startIndex < ((long) (this.charsPerPage * 4));
        String words = null;
        if (isFirstTwoPage) {
            this.docReader.seek(0L);
            int offset = (int) startIndex;
            byte[] tempBuf = new byte[(offset - this.charset.getBomLength(this.docReader))];
            this.docReader.read(tempBuf);
            words = new String(tempBuf, this.charset.getName());
        } else {
            this.docReader.seek(startIndex - ((long) (this.charsPerPage * 4)));
            byte[] buf2 = new byte[(this.charsPerPage * 4)];
            this.docReader.read(buf2);
            words = new String(buf2, this.charset.getName());
        }
        this.chapterIndex = this.docReader.getChapterIndex(false);
        if (words.length() <= 0) {
            return null;
        }
        int i = 0;
        while (i < words.length()) {
            char c = words.charAt(i);
            if (this.isTextFile && Math.abs(c) < '\t') {
                c = '\u0002';
            }
            if (c == '\u0005' && i != words.length() - 1) {
                linePics.clear();
            }
            linePics.add(createItem(linePics, c, isFirstTwoPage));
            i++;
        }
        PicTipsInfo last = linePics.get(linePics.size() - 1);
        List<PicTipsInfo> pageItems = new ArrayList<PicTipsInfo>();
        // keep only the items that fit above the last one, shifted to the top of the page
        float shiftY = (last.y + last.height) - this.contentHeight + ReaderConfig.paddingTop;
        float linespacing = 0.0f;
        for (PicTipsInfo cur : linePics) {
            if (cur.y >= shiftY) {
                cur.y -= shiftY;
                if (pageItems.isEmpty() && cur.y + cur.width < cur.height * 2.0f) {
                    linespacing = cur.y - ReaderConfig.paddingTop;
                }
                cur.y -= linespacing;
                pageItems.add(cur);
            }
        }
        for (i = pageItems.size() - 1; i > -1; i--) {
            PicTipsInfo cur = pageItems.get(i);
            if (cur.ch == '\u077e') {
                isChapterEnd = true;
            } else if (cur.ch >= '\u0780' && cur.ch <= '\u0dff') {
                newPos = i;
            }
            int tempWidth = this.charset.byteLength(cur.ch);
            cur.end = (int) (startIndex - ((long) pageLineCount));
            pageLineCount += tempWidth;
            cur.start = cur.end - tempWidth;
        }
        linePics.clear();
        this.docReader.seek(startIndex - ((long) pageLineCount));
        Page tp = null;
        if (pageItems.size() > 0) {
            updateLayout(pageItems);
            tp = new Page(createPage(pageItems, startIndex - ((long) pageLineCount), pageLineCount, this.chapterIndex), pageItems, startIndex, pageLineCount, this.chapterIndex);
            tp.chapterEnd = isChapterEnd;
            tp.specialCharPos = newPos;
        }
        return tp;
    }

    @Override
    public void turnNextPage() {
        if (this.pageCache.getPages()[0] != null) {
            this.pageCache.getPages()[0].recycle();
        }
        Page cur = loadNextPage();
        this.pageCache.shiftForward(cur);
        this.readerView.refreshView();
        this.readerView.getOnPageChangeListener().onTurnNextPage(getBookmark());
    }

    @Override
    public void onTouchDown(float x, float y) {
        super.onTouchDown(x, y);
        this.selection = new Selection(0, 0, AkReaderView.markStyle);
        this.touchDownY = y;
        this.lastTouchX = x;
        this.crossedLeft = false;
        this.crossedRight = false;
    }

    public Page loadNextPage() {
        try {
            int currentPos = (int) this.docReader.getPosition();
            if (this.shiftPending) {
                currentPos += this.pageCache.getCurrentLength();
                this.docReader.seek((long) currentPos);
                this.shiftPending = !this.shiftPending;
            }
            if (this.pageCache.getPages()[2] != null) {
                this.progress.position = (long) (currentPos - this.pageCache.getPages()[2].getLength());
            } else {
                this.progress.position = (long) currentPos;
            }
            return loadPageForward((long) currentPos);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    @Override
    public void onTouchMove(float x, float y) {
        super.onTouchMove(x, this.touchDownY);
        List<PicTipsInfo> pics = this.pageCache.getPages()[1].getItems();
        if (this.lastTouchX > x) {
            if (DrawFlags.doublePage) {
                if (this.crossedLeft) {
                    return;
                }
                if (this.lastTouchX > this.contentWidth + ReaderConfig.columnGap && x < this.contentWidth + ReaderConfig.columnGap) {
                    this.crossedLeft = true;
                    return;
                }
            }
            int curIndex = 0;
            for (PicTipsInfo current : pics) {
                float fixedTouchDownY = AkReaderView.markStyle == 1 ? current.height : 0.0f;
                if (this.touchDownY > current.y + fixedTouchDownY && this.touchDownY <= fixedTouchDownY + (current.y + current.height)) {
                    boolean isValid = false;
                    if (current.x <= this.lastTouchX) {
                        if (current.x >= x) {
                            isValid = true;
                        } else {
                            isValid = current.x < x && current.x + current.width + ReaderConfig.selectSlop >= x;
                        }
                    }
                    if (isValid) {
                        addSelection(current, curIndex);
                    }
                }
                curIndex++;
            }
        } else {
            if (DrawFlags.doublePage) {
                if (this.crossedRight) {
                    return;
                }
                if (this.lastTouchX <= this.contentWidth && x > this.contentWidth) {
                    this.crossedRight = true;
                    return;
                }
            }
            int curIndex = 0;
            for (PicTipsInfo current2 : pics) {
                float fixedTouchDownY2 = AkReaderView.markStyle == 1 ? current2.height : 0.0f;
                if (this.touchDownY > current2.y + fixedTouchDownY2 && this.touchDownY <= fixedTouchDownY2 + (current2.y + current2.height)) {
                    boolean isValid2 = false;
                    if (current2.x <= x) {
                        if (current2.x >= this.lastTouchX) {
                            isValid2 = true;
                        } else {
                            isValid2 = current2.x < this.lastTouchX && current2.x + current2.width + ReaderConfig.selectSlop >= this.lastTouchX;
                        }
                    }
                    if (isValid2) {
                        addSelection(current2, curIndex);
                    }
                }
                curIndex++;
            }
        }
        this.lastTouchX = x;
    }

    public void setPageSize(int newWidth, int newHeight) {
        pageWidth = newWidth;
        this.pageHeight = newHeight;
        LayoutUtil.reset();
        this.pageCache.clear();
        this.textPaint = new Paint();
        this.textPaint.setTypeface(this.readerView.typeface);
        this.textPaint.setLinearText(false);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setSubpixelText(false);
        this.textPaint.setTextSize(ReaderConfig.textSize);
        this.textPaint.setColor(getBackgroundTextColor(ReaderConfig.textColor));
        this.headerPaint.setColor(ReaderConfig.headerTextColor);
        float linefeed = LayoutUtil.getLineHeight(this.textPaint) + ReaderConfig.lineSpacing;
        if (AkReaderView.getDoublePageMode()) {
            // both columns are laid out as one column of twice the height
            this.contentWidth = pageWidth / 2 - ReaderConfig.columnGap;
            this.contentHeight = (this.pageHeight - (ReaderConfig.paddingBottom + ReaderConfig.footerHeight)) * 2.0f - ReaderConfig.paddingTop;
            this.lineCount = (int) (this.contentHeight / linefeed);
        } else {
            this.contentWidth = pageWidth - ReaderConfig.paddingRight;
            this.contentHeight = this.pageHeight - (ReaderConfig.paddingBottom + ReaderConfig.footerHeight);
            this.lineCount = (int) (this.contentHeight / linefeed);
        }
        this.charsPerLine = (int) (this.contentWidth - ReaderConfig.paddingLeft) / LayoutUtil.measureWidth(this.textPaint, "\u4ec0", this.stateListener);
        this.charsPerPage = this.lineCount * this.charsPerLine;
    }

    @Override
    public String onTouchUp(float x, float y) {
        super.onTouchMove(x, this.touchDownY);
        if (this.selectedIndexes.isEmpty()) {
            return null;
        }
        if (this.pageCache.getPages()[1] == null) {
            this.selectedIndexes.clear();
            return null;
        }
        List<PicTipsInfo> pics = this.pageCache.getPages()[1].getItems();
        Collections.sort(this.selectedIndexes, new ReaderState(this));
        if (this.selectedIndexes.get(0).intValue() >= pics.size()) {
            this.selectedIndexes.clear();
            return null;
        }
        while (!this.selectedIndexes.isEmpty() && pics.get(this.selectedIndexes.get(0).intValue()).ch < ' ') {
            this.selectedIndexes.remove(0);
        }
        if (this.selectedIndexes.isEmpty()) {
            return null;
        }
        this.selection.start = pics.get(this.selectedIndexes.get(0).intValue()).start;
        this.selection.end = pics.get(this.selectedIndexes.get(this.selectedIndexes.size() - 1).intValue()).end;
        StringBuilder temp = new StringBuilder();
        boolean notSelectedWrongChar = true;
        for (int i = this.selectedIndexes.get(0).intValue(); i <= this.selectedIndexes.get(this.selectedIndexes.size() - 1).intValue(); i++) {
            PicTipsInfo cur = pics.get(i);
            if (cur.type == 0) {
                if (!CharUtil.isValid(cur.ch)) {
                    notSelectedWrongChar = false;
                    Toast.makeText(this.readerView.context, "本次划线保存失败,包含非法字符", Toast.LENGTH_SHORT).show();
                    break;
                }
                temp.append(cur.ch);
            }
        }
        this.selection.text = temp.toString();
        this.selection.style = AkReaderView.markStyle;
        renderPageBitmap(notSelectedWrongChar);
        this.selectedIndexes.clear();
        return temp.toString();
    }

    @Override
    public void turnPrevPage() {
        try {
            long currentPosition = this.docReader.getPosition();
            if (!this.shiftPending) {
                currentPosition -= (long) this.pageCache.getCurrentLength();
                this.docReader.seek(currentPosition);
                this.shiftPending = !this.shiftPending;
            }
            this.progress.position = currentPosition;
            if (this.pageCache.getPages()[2] != null) {
                this.pageCache.getPages()[2].recycle();
            }
            this.pageCache.shiftBackward(loadPageBackward(currentPosition));
            this.readerView.refreshView();
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (this.seekToStartPending) {
            this.seekToStartPending = false;
            seekToPercent(0.0f);
        }
        this.readerView.getOnPageChangeListener().onTurnPrePage(getBookmark());
    }

    @Override
    public float getPercent() {
        return this.docLength == 0 ? 0.0f : Math.min(100.0f, (((float) this.progress.position) * 100.0f) / ((float) (this.docLength - 1)));
    }

    @Override
    public AkDocInfo getBookmark() {
        AkDocInfo info = null;
        ReadProgress currentProgress = getCurrentBookmark();
        if (currentProgress != null) {
            info = new AkDocInfo(currentProgress.path);
            info.chapterName = currentProgress.chapterName;
            info.currentPos = currentProgress.position;
            info.pageText = currentProgress.pageText;
            info.percent = getPercent();
            info.bookId = currentProgress.bookId;
            if (this.docInfo != null) {
                if (this.docInfo.bookId != null) {
                    info.bookId = this.docInfo.bookId;
                }
                if (this.docInfo.bookName != null) {
                    info.bookName = this.docInfo.bookName;
                }
                if (this.docInfo.chapterId != null) {
                    info.chapterId = this.docInfo.chapterId;
                }
                if (this.docInfo.chapterName != null) {
                    info.chapterName = this.docInfo.chapterName;
                }
                if (this.docInfo.path != null) {
                    info.path = this.docInfo.path;
                }
                info.isStoreBook = this.docInfo.isStoreBook;
            }
        }
        return info;
    }

    @Override
    public ReadProgress getCurrentBookmark() {
        ReadProgress rb = null;
        try {
            if (this.pageCache.getPages()[1] != null) {
                this.progress.pageText = this.pageCache.getPages()[1].toString();
                this.progress.chapterName = getPageText();
                this.progress.chapterIndex = this.pageCache.getPages()[1].chapterIndex;
            }
            this.progress.length = this.docLength;
            this.progress.time = System.currentTimeMillis();
            rb = new ReadProgress(this.progress.path, this.progress.chapterIndex, this.progress.chapterName, this.progress.pageText, this.progress.time);
            rb.bookId = this.progress.bookId;
            rb.type = 100;
            rb.position = this.progress.position;
            rb.length = this.progress.length;
            ChapterPosition chapterPosition = findBookmark(this.readerView, this.progress.position, this.progress.chapterIndex, this.readerView.getChapters().getChapterList());
            if (chapterPosition != null) {
                rb.chapterOffset = chapterPosition.offset;
                rb.chapterId = chapterPosition.chapterId;
            }
        } catch (Exception e) {
            Logger.logError("get bookmark err!");
            rb = null;
        }
        return rb;
    }

    @Override
    public String getEncoding() {
        return this.docReader == null ? null : this.docReader.getEncoding();
    }

    @Override
    public List<ChapterInfo> getChapters() {
        return this.docReader == null ? null : this.docReader.getChapters();
    }

    @Override
    public void onPageAnimStart() {
        ReaderConfig.pageAnimState = 2;
        this.readerView.scroller.abortAnimation();
    }

    @Override
    public void onPageAnimEnd() {
        ReaderConfig.pageAnimState = 0;
        this.readerView.setAnim(ReaderConfig.pageAnim);
    }

    @Override
    public String getPageText() {
        if (this.docReader != null && this.pageCache.getPages()[1] != null) {
            return this.docReader.getChapterName(this.pageCache.getPages()[1].chapterIndex);
        }
        return "";
    }

    @Override
    public void refreshPageCount() {
        if (this.docReader != null) {
            this.docReader.reload();
            this.docLength = this.docReader.length();
        }
    }

    @Override
    public String getTitle() {
        return this.charset != null ? this.charset.getName() : null;
    }
}
