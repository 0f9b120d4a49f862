package app.audio.decode;

/**
 * The index letter of a list section: a Hangul syllable gives its initial consonant, a latin
 * letter its upper case, anything else '#'.
 */
public class CharIndexer {
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    public static char getIndexChar(char c) {
        if (c >= 0xAC00 && c <= 0xD7A3) {
            return INITIALS.charAt((c - 0xAC00) / 588);
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Character.toUpperCase(c);
        }
        return '#';
    }
}
