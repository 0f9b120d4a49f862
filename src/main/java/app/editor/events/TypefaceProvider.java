/*
 * Declares how fonts are looked up by id and expected format, as a file, a stream or a
 * locale-aware Typeface, and how one is loaded from an asset name.
 */
package app.editor.events;

import android.graphics.Typeface;

import com.lanlaza.kminternal.kinemaster.fonts.Font;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface TypefaceProvider {
    File resolveFontFile(String fontId, String expectedFormat) throws IOException;
    InputStream openFontStream(String fontId,String expectedFormat) throws IOException;
    Typeface loadTypefaceForLocale(String fontId,String expectedFormat) throws Font.TypefaceLoadException, IOException;
    Typeface loadTypeface(String assetName) throws Font.TypefaceLoadException;
}
