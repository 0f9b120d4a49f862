/*
 * Reports a failed package install task to an OnInstallPackageListener as onCompleted with code -1
 * and the stored package index.
 */
package app.collage.title;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

public class InstallFailListener implements Task.OnFailListener {
    public final nexAssetPackageManager.OnInstallPackageListener listener;
    public final int packageIndex;

    public InstallFailListener(nexAssetPackageManager manager, nexAssetPackageManager.OnInstallPackageListener listener, int packageIndex) {
        this.listener = listener;
        this.packageIndex = packageIndex;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError taskError) {
        // Nothing from the task error is passed on. The listener learns of the failure only
        // through the -1 code, and a null listener ignores it.
        if (listener != null) {
            listener.onCompleted(-1, packageIndex);
        }
    }
}
