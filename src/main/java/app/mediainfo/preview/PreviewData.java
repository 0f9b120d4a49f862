package app.mediainfo.preview;

/**
 * Holds the raw bytes read from a media preview file.
 */

public class PreviewData {
    /**
     * Stored and returned as given, never copied; it may be empty.
     */
    public final byte[] data;

    public PreviewData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
