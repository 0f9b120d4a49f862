/*
 * Percent-decodes URL strings with a given charset or the platform default, returning the input
 * unchanged when it is null or empty or the charset name is unsupported.
 */
package app.audio.decode;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class UrlDecoder {

    public static String decodeWithCharset(String s, String charset) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decodeUrl(String s) {
        return decodeWithCharset(s, Charset.defaultCharset().name());
    }
}
