package app.consent

/**
 * Passed to ExportEncoder.setProgressCallback to report progress and whether the export succeeded.
 */
interface ProgressCallback {
        fun onExportFailed();
        fun onProgress(progress: Int);
        fun onExportSucceeded();
}
