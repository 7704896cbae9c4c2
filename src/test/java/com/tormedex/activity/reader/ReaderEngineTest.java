package com.tormedex.activity.reader;

import android.content.Intent;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.testutil.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import paging.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The text engine's rules, on chapter files opened in the reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderEngineTest {
    private ActivityController<ReaderActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ReaderActivity open(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        CatelogInfo chapter = new CatelogInfo("90001", "9000101");
        chapter.path = file.getAbsolutePath();
        chapter.isdownload = "0";
        chapter.catelogname = name;
        controller = Robolectric.buildActivity(ReaderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("catelog", chapter)).setup();
        ReaderActivity reader = controller.get();
        Wait.until("the page", () -> reader.getReaderView().isOpened());
        return reader;
    }

    /** Pages the whole file forward, then seeks to 37%: every page starts on a character of the encoding. */
    private void pagesOnCharacters(String name, String charset, byte[] bom) throws Exception {
        String text = "abc" + ReaderTest.longText().replace("段", "段x");
        byte[] body = text.getBytes(charset);
        byte[] bytes = new byte[bom.length + body.length];
        System.arraycopy(bom, 0, bytes, 0, bom.length);
        System.arraycopy(body, 0, bytes, bom.length, body.length);
        ReaderActivity reader = open(name, bytes);
        StringBuilder read = new StringBuilder(ReaderTest.page(reader));
        for (int i = 0; i < 40 && read.length() < text.length(); i++) {
            ReaderTest.tap(reader, 0.9f);
            String page = ReaderTest.page(reader);
            long at = ReaderTest.pos(reader);
            assertTrue(new String(bytes, (int) at, bytes.length - (int) at, charset).startsWith(page));
            read.append(page);
        }
        assertEquals(text, read.toString());
        reader.getReaderView().seekToPercent(37);
        long at = ReaderTest.pos(reader);
        assertTrue(Math.abs(at - bytes.length * 0.37) < 4);
        assertTrue(new String(bytes, (int) at, bytes.length - (int) at, charset).startsWith(ReaderTest.page(reader)));
    }

    @Test
    public void gbkFilesPageOnCharacterBoundaries() throws Exception {
        pagesOnCharacters("gbk.txt", "GBK", new byte[0]);
    }

    @Test
    public void utf16FilesWithAByteOrderMarkPageOnCharacterBoundaries() throws Exception {
        pagesOnCharacters("utf16.txt", "UTF-16LE", new byte[]{(byte) 0xFF, (byte) 0xFE});
    }

    @Test
    public void aPageEndsAtThePageBreakCharacter() throws Exception {
        ReaderActivity reader = open("break.dat", "前一页的文字\u0005后面的文字".getBytes("UTF-8"));
        Page page = reader.getReaderView().pageCache.getPages()[1];
        assertEquals("前一页的文字", page.toString());
        assertEquals("前一页的文字\u0005".getBytes("UTF-8").length, page.getLength());
        assertTrue(page.endsWithBreak);
    }

    @Test
    public void aBreakBeforeAShortBlankTailEndsTheDocumentAndTheBarStillSeeksToItsStart() throws Exception {
        ReaderActivity reader = open("tail.dat", "前一页的文字\u0005\n\n\n\n\n\n\n\n\n".getBytes("UTF-8"));
        assertEquals(null, reader.getReaderView().pageCache.getPages()[2]);
        reader.getReaderView().seekToPercent(0);
        assertEquals("前一页的文字", ReaderTest.page(reader));
    }

    @Test
    public void aDocumentOpenedWithoutInfoShowsItsPageAndItsBookmarkKeepsItsPath() throws Exception {
        ReaderActivity reader = open("plain.dat", "没有书籍信息的文字".getBytes("UTF-8"));
        String path = reader.getCatelog().path;
        reader.getReaderView().openBook(path, null, null);
        Wait.until("the page without info", () -> reader.getReaderView().isOpened());
        assertEquals("没有书籍信息的文字", ReaderTest.page(reader));
        assertEquals(path, reader.getReaderView().getPageView().getBookmark().path);
    }
}
