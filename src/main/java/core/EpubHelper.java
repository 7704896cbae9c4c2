/*
 * Reads the book as a zip archive and keeps only the entries whose names end in ".html", ".xhtml"
 * or ".htm". It sorts those names as plain strings and turns each page into text by stripping its
 * markup. It joins the pages and writes them as UTF-8 to a file beside the book.
 */
package core;

import com.tormedex.lib.utils.HtmlUtils;
import com.tormedex.reader.view.AkReaderView;

import util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Turns an .epub into a text file the text engine opens: the text of its pages, in the order of their names. */
public class EpubHelper {

    /** The text file's path (beside the book, ".txt" added), or null when the book can't be read. */
    public static String extract(String epubFileName, AkReaderView view) {
        // For "book.epub" this is "book.epub.txt". Any existing file of that name is overwritten.
        File out = new File(epubFileName + ".txt");
        try {
            // A missing file or one that is not a zip throws here, which ends in the catch and a
            // null result.
            ZipFile zip = new ZipFile(epubFileName);
            try {
                List<String> names = new ArrayList<String>();
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    // The suffix match is case-sensitive.
                    if (name.endsWith(".html") || name.endsWith(".xhtml") || name.endsWith(".htm")) {
                        names.add(name);
                    }
                }
                // Pages follow plain string order, so "a.html" comes before "b.html" whatever the
                // book's own reading order says.
                Collections.sort(names);
                StringBuilder text = new StringBuilder();
                for (String name : names) {
                    InputStream in = zip.getInputStream(zip.getEntry(name));
                    String page = HtmlUtils.readString(in);
                    in.close();
                    // The head goes first, with dot matching newlines. Paragraph ends and breaks
                    // become newlines before all other tags are removed, so the line breaks
                    // survive. "&amp;" is decoded last, so "&amp;lt;" yields the text "&lt;" and
                    // not "<".
                    String body = page.replaceAll("(?is)<head.*?</head>", "").replaceAll("(?i)</p>|<br\\s*/?>", "\n")
                            .replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                            .replace("&amp;", "&");
                    // Each page ends with one newline, so the next page starts on a new line.
                    text.append(body.trim()).append('\n');
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    os.write(text.toString().getBytes("UTF-8"));
                } finally {
                    os.close();
                }
            } finally {
                // The archive is closed even when reading or writing fails.
                zip.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
