package util;

import com.tormedex.reader.view.DocReader;

import java.io.IOException;

/**
 * A document's text encoding: its Java name, its byte-order mark and the width of each character
 * in bytes, so that positions in the text stay byte offsets into the file.
 */
public class CharsetInfo {
    private final String name;
    private final int bomLength;

    public CharsetInfo(String name, int bomLength) {
        this.name = name;
        this.bomLength = bomLength;
    }

    public String getName() {
        return name;
    }

    /** Bytes that the character takes in this encoding (a surrogate half counts half of its pair). */
    public int byteLength(char c) {
        // Both UTF-16 orders use 2 bytes per char, so a surrogate pair counts 2 + 2 = 4 bytes.
        if (name.startsWith("UTF-16")) {
            return 2;
        }
        if ("UTF-8".equals(name)) {
            if (c < 0x80) {
                return 1;
            }
            // Each surrogate half counts 2 bytes, so a pair counts 4, the size of its UTF-8 form.
            if (c < 0x800 || Character.isSurrogate(c)) {
                return 2;
            }
            return 3;
        }
        // Any other encoding is treated as double-byte: ASCII takes 1 byte, everything else 2.
        return c < 0x80 ? 1 : 2;
    }

    /** The byte-order mark's length; leaves the reader just after it. */
    public int getBomLength(DocReader reader) {
        reader.seek(bomLength);
        return bomLength;
    }

    /** The step (0 or negative) from the reader's position back to the start of the character it falls in. */
    public int alignToChar(DocReader reader) throws IOException {
        long pos = reader.getPosition();
        // At or before the mark's end the step is zero or forward. Position 1 with a 3-byte mark
        // gives +2.
        if (pos <= bomLength) {
            return (int) (bomLength - pos);
        }
        if (name.startsWith("UTF-16")) {
            // For example, position 5 after a 2-byte mark gives (5 - 2) % 2 = 1, so the step is
            // -1.
            return (int) -((pos - bomLength) % 2);
        }
        if ("UTF-8".equals(name)) {
            byte[] one = new byte[1];
            int back = 0;
            // This steps back over at most 3 continuation bytes, never into the mark. The reader
            // is left moved, not at pos.
            while (back < 3 && pos - back > bomLength) {
                reader.seek(pos - back);
                if (reader.read(one) < 1 || (one[0] & 0xC0) != 0x80) {
                    break;
                }
                back++;
            }
            return -back;
        }
        // double-byte encodings: only a walk from the start tells lead bytes from trail bytes
        byte[] head = new byte[(int) (pos - bomLength)];
        reader.seek(bomLength);
        reader.read(head);
        int i = 0;
        while (i < head.length) {
            // A byte of 0x81 or more leads a two-byte character. If that pair would cross pos, the
            // step is -1.
            int step = (head[i] & 0xff) >= 0x81 ? 2 : 1;
            if (i + step > head.length) {
                return -(head.length - i);
            }
            i += step;
        }
        return 0;
    }
}
