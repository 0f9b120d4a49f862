/*
 * Logs an export failure with the id of the engine held by the owning ExportStarter; it only logs
 * and notifies no listener.
 */
package app.collage.title;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

public class ExportFailLogger implements Task.OnFailListener {
    public final ExportStarter exporter;

    public ExportFailLogger(ExportStarter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError taskError) {
        Log.e("nexEngine", "[" + exporter.engine.mId + "]export fail!=" + taskError);
    }
}
