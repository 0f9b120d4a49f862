package app.audio.decode;

/**
 * The index letter of a list section: a Hangul syllable gives its initial consonant, a letter its
 * upper case, anything else '#'.
 */
public class CharIndexer {
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    public static char getIndexChar(char c) {
        if (c >= '가' && c <= '힣') {
            // 21 vowels x 28 finals per initial consonant
            return INITIALS.charAt((c - '가') / (21 * 28));
        }
        return Character.isLetter(c) ? Character.toUpperCase(c) : '#';
    }
}
