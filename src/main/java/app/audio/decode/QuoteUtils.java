package app.audio.decode;

/**
 * Quotes text kept in the lyric and memo tables: each single quote is doubled, and unquote undoes it.
 */
public class QuoteUtils {

    public static String quote(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public static String unquote(String s) {
        return s == null ? null : s.replace("''", "'");
    }
}
