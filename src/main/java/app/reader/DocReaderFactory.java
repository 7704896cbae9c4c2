/*
 * Wraps a document file as a single-chapter DocReader over a RandomAccessFile that stays open
 * until close. The constructor stores the length, one ChapterInfo named after the file and the
 * detected encoding. Seek and read move one shared pointer, which getChapterOffset reports as 0
 * while it is inside a leading byte-order mark.
 */
package app.reader;

import com.tormedex.reader.view.AkReaderView;
import com.tormedex.reader.view.ChapterInfo;
import com.tormedex.reader.view.DocReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** Opens a document file for the text engine. */
public class DocReaderFactory {

    /**
     * A reader over the file's bytes. A file is one chapter here (the app keeps a chapter a
     * file): its id is the file name without extension, its name the view's title for it.
     */
    public static DocReader open(File docFile, AkReaderView view) throws IOException {
        return new FileDocReader(docFile);
    }

    static class FileDocReader implements DocReader {
        private final File file;
        private RandomAccessFile raf;
        private long length;
        private final String encoding;
        private final List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();

        /**
         * E.g. "novel.txt" gives id "novel"; a name with no dot, or only a leading one such as
         * ".txt", is kept whole because dot must be above 0.
         */
        FileDocReader(File file) throws IOException {
            this.file = file;
            this.raf = new RandomAccessFile(file, "r");
            this.length = raf.length();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            chapters.add(new ChapterInfo(dot > 0 ? name.substring(0, dot) : name, name, length));
            encoding = util.CharsetDetector.getInstance().detect(file.getPath()).getName();
        }

        @Override
        public void seek(long pos) {
            try {
                // Negative positions clamp to 0; RandomAccessFile accepts a spot past the end,
                // where read then returns -1.
                raf.seek(Math.max(0, pos));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int read(byte[] buf) {
            try {
                int total = 0;
                // One raf.read may return fewer bytes than asked, so it loops until buf is full or
                // the file ends. E.g. 10 bytes left and a 16-byte buf return 10, and the next call
                // returns -1; an empty buf returns 0, not -1.
                while (total < buf.length) {
                    int n = raf.read(buf, total, buf.length - total);
                    if (n < 0) {
                        break;
                    }
                    total += n;
                }
                return total == 0 && buf.length > 0 ? -1 : total;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public long getChapterOffset() {
            try {
                long pos = raf.getFilePointer();
                // With a 3-byte UTF-8 mark, pointers 0 to 3 all report 0 and 4 reports 4, so the
                // mark never counts as text.
                return pos <= bomLength() ? 0 : pos;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private long bomLength() throws IOException {
            // Peeks at the first three bytes and puts the pointer back, so callers see it unmoved;
            // a file under two bytes has no mark.
            long at = raf.getFilePointer();
            byte[] head = new byte[3];
            raf.seek(0);
            int n = raf.read(head);
            raf.seek(at);
            if (n >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
                return 3;
            }
            if (n >= 2 && ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE || (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF)) {
                return 2;
            }
            return 0;
        }

        @Override
        public int getChapterIndex(boolean atReadStart) {
            return 0;
        }

        @Override
        public boolean hasNextChapter(int chapterIndex) {
            return chapterIndex + 1 < chapters.size();
        }

        @Override
        public long getPosition() throws IOException {
            return raf.getFilePointer();
        }

        @Override
        public long length() {
            return length;
        }

        @Override
        public String getChapterName(int chapterIndex) {
            return chapterIndex >= 0 && chapterIndex < chapters.size() ? chapters.get(chapterIndex).name : "";
        }

        @Override
        public List<ChapterInfo> getChapters() {
            return chapters;
        }

        @Override
        public void reload() {
            // Takes the length from the file on disk, and chapter 0's length follows it; the open
            // handle is kept.
            length = file.length();
            chapters.get(0).length = length;
        }

        @Override
        public void close() throws IOException {
            raf.close();
        }

        @Override
        public String getEncoding() {
            return encoding;
        }
    }
}
