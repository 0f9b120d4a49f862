/*
 * Reports a finished package install task to an OnInstallPackageListener as onCompleted with code
 * 0 and the package index given at construction.
 */
package app.collage.title;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

public class InstallCompleteListener implements Task.OnTaskEventListener {
    public final nexAssetPackageManager.OnInstallPackageListener listener;
    public final int packageIndex;

    public InstallCompleteListener(nexAssetPackageManager manager, nexAssetPackageManager.OnInstallPackageListener listener, int packageIndex) {
        this.listener = listener;
        this.packageIndex = packageIndex;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        // A null listener makes this a no-op, and the event details are never inspected.
        if (listener != null) {
            listener.onCompleted(0, packageIndex);
        }
    }
}
