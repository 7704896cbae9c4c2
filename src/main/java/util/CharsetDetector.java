/*
 * Looks only at the first 8192 bytes of the file. Byte-order marks are checked first, and the
 * mark's length is returned alongside the name so readers can skip it. Only after that is the
 * sample scanned for UTF-8.
 */
package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells a text file's encoding: UTF-8 or UTF-16 by their byte-order marks, else UTF-8 when the bytes are valid UTF-8, else GBK. */
public class CharsetDetector {
    private static final CharsetDetector instance = new CharsetDetector();

    public static CharsetDetector getInstance() {
        return instance;
    }

    public CharsetInfo detect(String filePath) throws IOException {
        byte[] head = new byte[8192];
        int n;
        InputStream in = new FileInputStream(filePath);
        try {
            // An empty file makes read return -1. Clamping to 0 sends it through isUtf8 with
            // nothing to scan, so it comes out as UTF-8 with no mark.
            n = Math.max(0, in.read(head));
        } finally {
            in.close();
        }
        if (n >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            return new CharsetInfo("UTF-8", 3);
        }
        if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            return new CharsetInfo("UTF-16LE", 2);
        }
        if (n >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            return new CharsetInfo("UTF-16BE", 2);
        }
        return new CharsetInfo(isUtf8(head, n) ? "UTF-8" : "GBK", 0);
    }

    /** Valid UTF-8, allowing a sequence cut off at the sample's end. */
    private static boolean isUtf8(byte[] b, int n) {
        int i = 0;
        while (i < n) {
            int c = b[i] & 0xff;
            // Lead byte to count of continuation bytes: 0x00-0x7F take 0, 0xC2-0xDF take 1,
            // 0xE0-0xEF take 2, 0xF0-0xF4 take 3. Any other lead, such as 0x80 or 0xC0, fails. For
            // example, 0xE4 expects two.
            int more = c < 0x80 ? 0 : c >= 0xC2 && c < 0xE0 ? 1 : c >= 0xE0 && c < 0xF0 ? 2 : c >= 0xF0 && c < 0xF5 ? 3 : -1;
            if (more < 0) {
                return false;
            }
            for (int k = 1; k <= more; k++) {
                // Continuation bytes past n are not checked, so a character cut by the sample's
                // end still passes.
                if (i + k < n && (b[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += 1 + more;
        }
        return true;
    }
}
