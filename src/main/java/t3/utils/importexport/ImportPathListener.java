/*
 * Maps the events of a folder validation onto one progress: files checked out of all files while
 * it runs, then a final status and short message.
 */
package t3.utils.importexport;

import t3.utils.docsview.ProgressSink;
import t3.utils.docsview.TaskProgress;
import t3.utils.transfer.importexport.task.DataListener;

/**
 * Reports the validation of the JSON files of a folder: files checked out of all files.
 */
class ImportPathListener implements DataListener {

    private final TaskProgress progress;

    ImportPathListener(ImportExportService service, ProgressSink sink, TaskProgress progress) {
        this.progress = progress;
    }

    @Override
    public void onStart(long total) {
        // E.g. onStart(12) shows "Validating 12 files".
        progress.update(0, total, "Validating " + total + " files");
    }

    @Override
    public void onProgress(long done, long total) {
        // E.g. three files checked of twelve shows "3 of 12 files valid".
        progress.update(done, total, done + " of " + total + " files valid");
    }

    @Override
    public void onComplete(long done) {
        progress.finish(TaskProgress.Status.DONE, done + " files valid", null);
    }

    @Override
    public void onCancel(long done) {
        // The count of files checked before the cancel is not shown.
        progress.finish(TaskProgress.Status.CANCELLED, "Cancelled", null);
    }

    @Override
    public void onError(Throwable error) {
        // The error is kept with the progress, and its message, e.g. the "Invalid JSON: " text of
        // a folder validation, becomes the final message.
        progress.finish(TaskProgress.Status.FAILED, error.getMessage(), error);
    }
}
