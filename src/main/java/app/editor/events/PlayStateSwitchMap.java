/*
 * Lookup table indexed by PlayState ordinal: RUN maps to 1, RECORD to 2, and every other state to
 * 0.
 */
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor.PlayState;

public class PlayStateSwitchMap
{
    public static final int[] arNexPlayState;
    static {
        arNexPlayState = new int[PlayState.values().length];

        // Each assignment is guarded, so a constant missing at runtime leaves its slot at 0
        // instead of failing class initialization.
        try {
            arNexPlayState[PlayState.RUN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            arNexPlayState[PlayState.RECORD.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
