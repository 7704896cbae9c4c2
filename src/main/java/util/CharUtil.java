package util;

/** Which characters a note may hold. */
public class CharUtil {
    /** Printable text: no control character, no unpaired or undecodable character. */
    public static boolean isValid(char c) {
        // Every surrogate half is rejected, paired or not, so characters beyond the basic plane
        // are refused too.
        return c >= ' ' && c != '\uFFFD' && !Character.isSurrogate(c) && c != '\u007F';
    }
}
