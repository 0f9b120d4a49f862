/*
 * Relays install task progress to an OnInstallPackageListener, keeping the package count and
 * maximum on the shared nexAssetPackageManager between calls.
 */
package app.collage.title;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexAssetPackageManager;

public class InstallProgressListener implements Task.OnProgressListener {
    public final nexAssetPackageManager manager;
    public final nexAssetPackageManager.OnInstallPackageListener listener;

    public InstallProgressListener(nexAssetPackageManager manager, nexAssetPackageManager.OnInstallPackageListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onProgress(Task task, Task.Event event, int progress, int total) {
        if (listener != null) {
            // A total of 100 is taken as a percentage for the current package and reported with
            // the stored counts. Any other total is taken as package counts, stored, and reported
            // with percent 0. For example, (2, 5) then (40, 100) reports 2, 5, 40.
            if (total == 100) {
                listener.onProgress(manager.installPackagesCount, manager.installPackagesMaxCount, progress);
            } else {
                manager.installPackagesCount = progress;
                manager.installPackagesMaxCount = total;
                listener.onProgress(progress, total, 0);
            }
        }
    }
}
