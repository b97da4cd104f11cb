package ext.recovery.updater;

/**
 * Callback interface for progress reporting.
 */
interface ProgressCallback {
    /**
     * Receives the current progress value. Its range is set by the code that reports it.
     */
    void onProgress(final int progress);
}
