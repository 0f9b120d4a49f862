package app.consent

/**
 * Passed to AdListener2.onAdLoaded to report progress, completion or cancellation.
 */
interface ProgressCallback {
        fun onExportFailed();
        fun onProgress(progress: Int);
        fun onExportSucceeded();
}
