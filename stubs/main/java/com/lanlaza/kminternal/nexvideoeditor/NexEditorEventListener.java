// Plain stand-in for the video editor engine.
package com.lanlaza.kminternal.nexvideoeditor;

import app.editor.events.EditorEventCallback;

public class NexEditorEventListener {
    public interface PrimaryListener {
        void onArrayEvent(int index, int[] values);

        /** True when the event is consumed. */
        boolean handleEvent(int value);

        void onEventDispatched(int value);

        void onIntEvent(int value);

        void onErrorCodeEvent(NexEditor.ErrorCode errorCode, int value);
    }

    public interface SecondaryListener {
        void onSingleEvent(int value);

        void onFirstEvent(int first, int second);

        void onSecondEvent(int first, int second);
    }

    private NexEditor.PlayState playState = NexEditor.PlayState.NONE;

    /** No editor, UI, primary or secondary listener is attached to this stand-in. */
    public static NexEditor getEditor(NexEditorEventListener l) {
        return null;
    }

    public static EditorEventCallback getUiListener(NexEditorEventListener l) {
        return null;
    }

    public static PrimaryListener getPrimaryListener(NexEditorEventListener l) {
        return null;
    }

    public static SecondaryListener getSecondaryListener(NexEditorEventListener l) {
        return null;
    }

    public static NexEditor.PlayState getPlayState(NexEditorEventListener l) {
        return l.playState;
    }

    public static void changePlayState(NexEditorEventListener l, NexEditor.PlayState oldState, NexEditor.PlayState newState) {
        dispatchStateChange(l, oldState, newState);
    }

    public static void dispatchStateChange(NexEditorEventListener l, NexEditor.PlayState oldState, NexEditor.PlayState newState) {
        l.playState = newState;
    }
}
