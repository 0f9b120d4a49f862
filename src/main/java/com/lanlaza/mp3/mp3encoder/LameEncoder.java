package com.lanlaza.mp3.mp3encoder;

/**
 * Every method is static, so there is no per-instance encoder to create.
 */
public class LameEncoder {
    static {
        // Runs when the class is first initialized, before any native method can be bound.
        System.loadLibrary("lame");
    }

    /*
     * Call this once before any encoding. Uses a quality of 7.
     *
     * @param in_samplerate The sample rate of the input data (8000, 44100, etc.)
     * @param out_samplerate The desired sample rate of the output data
     * @param channel The number of PCM channels (mono/stereo)
     * @param bitrate The desired bitrate of the output data
     */
    public static void init(final int in_samplerate, final int out_samplerate, final int channel,
                            final int bitrate) {
        // Fixes quality at 7. Use the five-argument overload for any other value.
        init(in_samplerate, out_samplerate, channel, bitrate, 7);
    }

    /*
     * Call this once before any encoding.
     *
     * @param in_samplerate The sample rate of the input data (8000, 44100, etc.)
     * @param out_samplerate The desired sample rate of the output data
     * @param channel The number of PCM channels (mono/stereo)
     * @param bitrate The desired bitrate of the output data
     * @param quality The quality of the output data.
     */
    public static native void init(int in_samplerate, int out_samplerate, int channel,
                                   int bitrate, int quality);

    /*
     * Sets the tag information for the output.
     *
     * @param Title Song name, etc
     * @param Artist Artist name
     * @param Album Album name
     * @param Year year
     * @param Track Track nr
     * @param Genre Genre name
     * @param Comment comment
     * @param Custom Custom text information.
     */
    public static native void setproperty(String Title, String Artist, String Album, String Year,
                                          String Track, String Genre, String Comment, String Custom);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples,
                                    byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    /*
     * Releases the native encoder after encoding is finished.
     */
    public static native void close();

    public static native int getid3v1tag(byte[] comments, int comments_size);

    public static native int getid3v2tag(byte[] tagbuffer, int size);

    public static native int getlametagframe(byte[] buffer, int size);

    public static native String getVersionString();
}
