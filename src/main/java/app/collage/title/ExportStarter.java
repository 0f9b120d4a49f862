/*
 * Starts an export when its prerequisite task fires: it loads the engine's effects and editor
 * listener, builds a flag word from the rotation and a pending scaling request, then starts the
 * export. Rotation and crop values are fixed at construction, while path, encode size, bitrate and
 * size limit are read from the engine when the event arrives. Failures of the export call are only
 * logged.
 */
package app.collage.title;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class ExportStarter implements Task.OnTaskEventListener {

    public final nexEngine engine;
    public final int rotation;
    public final int cropX;
    public final int cropY;
    public final int cropWidth;
    public final int cropHeight;
    public final int cropFlags;

    public ExportStarter(nexEngine engine, int rotation, int cropX, int cropY, int cropWidth, int cropHeight, int cropFlags) {
        this.engine = engine;
        this.rotation = rotation;
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.cropFlags = cropFlags;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        engine.loadEffectsInEditor(true);
        engine.setEditorListener();

        // rotation flag handed to the encoder
        int flag = 0;
        // Only 90, 180 and 270 set a bit (16, 32 and 64); 0 or any other angle leaves flag at 0.
        switch(rotation){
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
        // The scaling request is consumed here, so the extra bit goes into this export only;
        // rotation 270 with scaling pending gives 64 | 0x100000 = 0x100040.
        if(engine.bNeedScaling) {
            engine.bNeedScaling = false;
            flag |= 0x100000;
        }

        engine.mVideoEditor.a((NexEditor.h)null);
        engine.mVideoEditor.a(engine.sExportVideoTrackUUIDMode, (byte[])null);

        engine.mVideoEditor.a(engine.mExportFilePath,
                engine.mEncodeWidth,
                engine.mEncodeHeight,
                engine.mEncodeBitrate,
                engine.mEncodeMaxFileSize,
                0,
                false,
                cropX,
                cropY,
                cropWidth,
                cropHeight,
                cropFlags,
                flag).onFailure(new ExportFailLogger(this)
        );
    }
}
