/*
 * When its task event fires, loads effects, sets the editor listener and builds a flag word from
 * the rotation and the scaling state. It then passes the engine's export path, encode settings,
 * option and flags to mVideoEditor, attaching a TranscodeFailListener to the returned result.
 */
package app.collage.title;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.nexeditorsdk.nexEngine;

public class ExportStartTask implements Task.OnTaskEventListener {
    public final nexEngine engine;
    public final int rotate;
    public final int option;

    public ExportStartTask(nexEngine engine, int rotate, int option) {
        this.engine = engine;
        this.rotate = rotate;
        this.option = option;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        engine.loadEffectsInEditor(true);
        engine.setEditorListener();
        int flag = 0;
        // Rotations of 90, 180 and 270 map to bits 16, 32 and 64; any other value, including 0,
        // sets no rotation bit.
        switch (this.rotate) {
            case 90:
                flag = 16;
                break;
            case 180:
                flag = 32;
                break;
            case 270:
                flag = 64;
                break;
        }
        // bNeedScaling is consumed: it is cleared once its 0x100000 bit is added, so a later run
        // sets that bit only if the flag is raised again.
        if (engine.bNeedScaling) {
            engine.bNeedScaling = false;
            flag |= 0x100000;
        }
        // 0x1000 is always set; e.g. rotate 90 with scaling gives 0x10 | 0x100000 | 0x1000 =
        // 0x101010.
        flag |= 0x1000;
        engine.mVideoEditor.a(nexEngine.sExportVideoTrackUUIDMode, (byte[]) null);
        engine.mVideoEditor.a(engine.mExportFilePath,
                engine.mEncodeWidth,
                engine.mEncodeHeight,
                engine.mEncodeBitrate,
                engine.mEncodeMaxFileSize,
                0,
                false,
                option,
                flag).onFailure(new TranscodeFailListener(this));
    }
}
