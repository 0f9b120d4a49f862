/*
 * Reports that retrieving clip info has finished, and logs each step. The editor gets the
 * converted result code and the second value, and then the UI listener is told the clip info is
 * ready.
 */
package app.editor.events;

import android.util.Log;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditorEventListener;

public class ClipInfoEvent implements Runnable {
    public final NexEditorEventListener listener;
    public final int value1;
    public final int value2;

    public ClipInfoEvent(NexEditorEventListener editor, int param1, int param2) {
        listener = editor;
        value1 = param1;
        value2 = param2;
    }

    @Override
    public void run() {
        Log.d("NexEditorEventHandler", "VIDEOEDITOR_EVENT_GETCLIPINFO_DONE delivery p1=" + value1 + " p2=" + value2);
        if (NexEditorEventListener.getEditor(listener) != null) {
            Log.d("NexEditorEventHandler", "VIDEOEDITOR_EVENT_GETCLIPINFO_DONE deliver to editor");
            // value1 is turned into an ErrorCode through fromValue, and value2 is passed through
            // unchanged.
            NexEditorEventListener.getEditor(listener).onClipInfoDone(NexEditor.ErrorCode.fromValue(value1), value2);
        }
        // This check does not depend on the editor check, so the UI listener is still told even
        // when no editor is present.
        if (NexEditorEventListener.getUiListener(listener) != null) {
            Log.d("NexEditorEventHandler", "VIDEOEDITOR_EVENT_GETCLIPINFO_DONE deliver to UI listener");
            NexEditorEventListener.getUiListener(listener).onClipInfoReady();
        }
    }
}
