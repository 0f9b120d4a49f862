/*
 * Surface callback that answers a pending surface-size request. When the surface changes and the
 * editor has a pending task, it sends a rect from (0,0) to the new width and height, then clears
 * the task.
 */
package app.editor.events;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public class SurfaceSizeCallback implements SurfaceHolder.Callback
{
    public final NexEditor editor;

    public SurfaceSizeCallback(NexEditor editor) {
        this.editor = editor;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
        // Because the task is cleared after sending, only the first change after a request is
        // reported; later changes are ignored until a new task is set.
        if (NexEditor.getSurfaceSizeTask(editor) != null) {
            NexEditor.getSurfaceSizeTask(editor).sendResult(new Rect(0, 0, width, height));
            NexEditor.setSurfaceSizeTask(editor, null);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
