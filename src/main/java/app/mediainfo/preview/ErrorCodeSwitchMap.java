/*
 * Builds a lookup from NexEditor.ErrorCode ordinals to small case numbers. It is filled once, in
 * the static initializer, when the class loads.
 */
package app.mediainfo.preview;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public class ErrorCodeSwitchMap {
    /**
     * Indexed by ordinal(). The ten UNSUPPORT_* codes below get 1 to 10, and every other code
     * keeps Java's default of 0. So UNSUPPORT_FORMAT reads 3 and NONE reads 0.
     */
    public static final int[] errorCodeCases = new int[NexEditor.ErrorCode.values().length];

    static {
        // Each assignment has its own try. A constant missing from the runtime enum then raises
        // NoSuchFieldError for that entry alone: the entry stays 0 and the remaining entries are
        // still filled.
        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_AUDIO_CODEC.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_AUDIO_PROFILE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_FORMAT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_MAX_RESOLUTION.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_MIN_DURATION.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_MIN_RESOLUTION.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_VIDEIO_PROFILE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_VIDEO_CODEC.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_VIDEO_FPS.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            errorCodeCases[NexEditor.ErrorCode.UNSUPPORT_VIDEO_LEVEL.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
