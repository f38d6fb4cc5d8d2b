package t3.utils.importexport;

import t3.utils.docsview.ProgressSink;
import t3.utils.docsview.TaskProgress;
import t3.utils.transfer.importexport.task.DataListener;

/**
 * Turns the events of a transfer into the progress of its job: counts while it runs, then the
 * outcome, with the document count and time when final statistics are on. The sink that shows
 * the job follows that progress (so both passes of a copy onto itself are shown and awaited).
 */
class CompletionListener implements DataListener {

    private final TaskProgress progress;
    private final OperationType operationType;
    private final boolean finalStatistics;
    private final String prefix;
    private long startTime;

    CompletionListener(ImportExportService service, ProgressSink sink, TaskProgress progress, OperationType operationType, boolean finalStatistics, String prefix) {
        this.progress = progress;
        this.operationType = operationType;
        this.finalStatistics = finalStatistics;
        this.prefix = prefix;
        // With a null sink, the progress is still updated, but nothing tracks it.
        if (sink != null) {
            sink.track(progress);
        }
    }

    @Override
    public void onStart(long total) {
        // Reset on every onStart, so each pass of a copy is timed on its own.
        startTime = System.currentTimeMillis();
        progress.update(0, total, prefix + "Starting");
    }

    @Override
    public void onProgress(long done, long total) {
        // A negative total means unknown, so the text shows "40 documents" instead of "40 of 100
        // documents".
        progress.update(done, total, prefix + done + (total >= 0 ? " of " + total : "") + " documents " + operationType.getPastTense());
    }

    @Override
    public void onComplete(long done) {
        // The total is raised to at least done: done 120 with total -1 gives 120 of 120, so the
        // bar ends full.
        progress.update(done, Math.max(done, progress.getTotal()), null);
        String message = finalStatistics
                ? String.format("%s%d documents %s in %.1f s", prefix, done, operationType.getPastTense(), (System.currentTimeMillis() - startTime) / 1000d)
                : prefix + "Done";
        progress.finish(TaskProgress.Status.DONE, message, null);
    }

    @Override
    public void onCancel(long done) {
        progress.finish(TaskProgress.Status.CANCELLED, prefix + "Cancelled after " + done + " documents", null);
    }

    @Override
    public void onError(Throwable error) {
        // The error travels with the FAILED state, so more than its message can be shown.
        progress.finish(TaskProgress.Status.FAILED, prefix + error.getMessage(), error);
    }
}
