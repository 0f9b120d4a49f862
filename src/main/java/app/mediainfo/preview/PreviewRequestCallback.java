/*
 * Handles a preview request after the editor has processed it. An INVALID_STATE error puts the
 * request back on the preview queue. Any other code, success included, marks the request done and
 * loads the preview, and ResultForwarder forwards the loaded result.
 */
package app.mediainfo.preview;

import com.lanlaza.kminternal.kinemaster.mediainfo.MediaInfo;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

public class PreviewRequestCallback implements MediaInfo.RequestCallback<PreviewData, Void> {

    public PreviewRequestCallback(MediaInfo mediaInfo) {
    }

    @Override
    public void onRequestHandled(final MediaInfo.EditorRequest<PreviewData, Void> request, NexEditor.ErrorCode errorDuringSet) {
        if (errorDuringSet == NexEditor.ErrorCode.INVALID_STATE) {
            // Re-queue
            MediaInfo.getPreviewRequestQueue().add(request);
        } else {
            // The request is marked done before loading starts, so each other error code also ends
            // in a load.
            MediaInfo.markPreviewRequestDone();
            // Set ourselves up to forward the result
            MediaInfo.loadPreview(MediaInfo.EditorRequest.getMediaInfo(request)).onResultAvailable(new ResultForwarder(this, request));
        }
    }
}
