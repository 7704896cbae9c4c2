package util;

import com.tormedex.reader.view.AkReaderView;
import com.tormedex.reader.view.ReaderState;

import paging.Selection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The notes file, "akbiji.kf" in ReaderState.dataDir: one note a line, "id, file path, start,
 * end, style, text" separated by tabs (tabs and line breaks in the text become spaces).
 */
public class FileUtil {
    /** The notes of the file last loaded, or null when it has none. */
    public static List<Selection> notes;

    private static File noteFile() {
        // ReaderState.dataDir is read on every call, so a change to it takes effect at once.
        return new File(ReaderState.dataDir + "/akbiji.kf");
    }

    private static synchronized List<String[]> readAll() {
        List<String[]> rows = new ArrayList<String[]>();
        File file = noteFile();
        if (!file.exists()) {
            return rows;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // With limit 6, the text keeps any further tabs, and an empty text still gives
                    // six fields. Shorter lines are skipped.
                    String[] row = line.split("\t", 6);
                    if (row.length == 6) {
                        rows.add(row);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // On a read error, the rows read so far are still returned.
            Logger.logException(e);
        }
        return rows;
    }

    /** The file's notes that overlap [from, to); all of the file's notes go to {@link #notes}. */
    public static List<Selection> loadNotes(String filePath, long from, long to, AkReaderView view) {
        List<Selection> all = new ArrayList<Selection>();
        List<Selection> found = new ArrayList<Selection>();
        for (String[] row : readAll()) {
            if (!row[1].equals(filePath)) {
                continue;
            }
            // A non-numeric id, start, end or style throws NumberFormatException out of loadNotes.
            Selection note = new Selection(Long.parseLong(row[2]), Long.parseLong(row[3]), Integer.parseInt(row[4]));
            note.noteId = Integer.parseInt(row[0]);
            note.text = row[5];
            note.showEndMark = true;
            all.add(note);
            // The ranges are half-open, so note [10, 20) does not overlap [20, 30).
            if (note.end > from && note.start < to) {
                found.add(note);
            }
        }
        // notes is set even when nothing overlaps; it is null only when the file has no notes at
        // all.
        notes = all.isEmpty() ? null : all;
        return found;
    }

    /** Appends a note and returns its id. */
    public static synchronized int addNote(String filePath, long start, long end, int style, String text) throws IOException {
        // The next id is one past the highest present: ids 1 and 4 give 5, and an empty file gives
        // 1.
        int id = 1;
        for (String[] row : readAll()) {
            id = Math.max(id, Integer.parseInt(row[0]) + 1);
        }
        File file = noteFile();
        // This creates dataDir when the first note is written.
        file.getParentFile().mkdirs();
        // Append mode adds the note after the existing ones.
        OutputStream out = new FileOutputStream(file, true);
        try {
            // Tabs and line breaks become spaces so the note stays a single six-field line.
            String clean = text == null ? "" : text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
            out.write((id + "\t" + filePath + "\t" + start + "\t" + end + "\t" + style + "\t" + clean + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return id;
    }
}
