// Plain stand-in for the video editor engine.
package app.editor.events;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public class CaptureResultHandler {
    public NexEditor editor;
}
