/*
 * Validates a folder before it is imported: it lists the JSON files under the path, reads every
 * document of each file through a cursor, and reports one progress event per file to the listener.
 * setListener must be called before run, because every event, including failure, goes to that
 * listener.
 */
package t3.utils.importexport;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import t3.utils.transfer.importexport.source.FileDataSource;
import t3.utils.transfer.importexport.task.DataListener;
import t3.utils.transfer.input.document.DocumentCursor;

/**
 * Checks that every JSON file under a folder parses, before the folder is imported.
 */
class ImportFromPathTask implements ImportJob {

    private final String path;
    private DataListener listener;
    private volatile boolean cancelled;

    ImportFromPathTask(String path) {
        this.path = path;
    }

    void setListener(DataListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            List<Path> files = FileDataSource.jsonFiles(Paths.get(path));
            // The total counts files, not documents.
            listener.onStart(files.size());
            int done = 0;
            for (Path file : files) {
                // Cancellation is checked only between files, so a file already being read is read
                // to its end before onCancel reports the files done so far.
                if (cancelled) {
                    listener.onCancel(done);
                    return;
                }
                DocumentCursor cursor = FileDataSource.jsonCursor(file);
                while (cursor.hasNext()) {
                    cursor.next();
                }
                listener.onProgress(++done, files.size());
            }
            listener.onComplete(done);
        } catch (Exception e) {
            // The first file that fails to list or parse ends the whole validation; the cause is
            // kept and its message is prefixed with "Invalid JSON: ".
            listener.onError(new IllegalArgumentException("Invalid JSON: " + e.getMessage(), e));
        }
    }
}
