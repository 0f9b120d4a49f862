/*
 * Logs a transcode failure for an export task, tagged with the wrapped item's engine id.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

public class TranscodeFailListener implements Task.OnFailListener {
    public final ExportStartTask item;

    public TranscodeFailListener(ExportStartTask item) {
        this.item = item;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError taskError) {
        // Only logs the failure; the task is not retried here.
        Log.e("nexEngine", "[" + item.engine.mId + "]transcode fail!=" + taskError);
    }
}
