/*
 * Wraps another DocumentSink: each incoming document is copied, masked by applying every
 * ContainerNode in units, buffered, and forwarded to the delegate in batches, with masking output
 * written to a log file when one could be opened. The expected order of calls is start, write for
 * each document, finish, then close; start and finish bracket the work with
 * MaskingStage.beginStage and endStage. Without a log writer, masking and flushing run the same
 * way but unlogged.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.task.MaskingDialogs;
import t3.utils.document.Document;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;

public class MaskingLogProcessor implements DocumentSink {
    private final BufferedWriter logWriter;
    private final DocumentSink delegate;
    private final List<ContainerNode> units;
    /**
     * Masked documents waiting to be written to the delegate.
     */
    private final List<DocumentEntry> pendingEntries = new ArrayList<>();

    private static final int BATCH_SIZE = 100;

    public MaskingLogProcessor(DocumentSink delegate, List<ContainerNode> units, File logFile) {
        this.units = units;
        this.delegate = delegate;
        this.logWriter = openLogWriter(logFile);
    }

    @Override
    public void start() {
        MaskingStage.beginStage();
        delegate.start();
    }

    @Override
    public void write(Document document, WriteOptions opts) {
        // Make sure we don't mutate the original `document` by copying through the transform.
        Document copy = document.copyDocument();

        // Units matching EXCLUDE_FIELD change the document's structure, so they run one after
        // another before the rest run in parallel, all on the same copy.
        Pair<List<ContainerNode>, List<ContainerNode>> partition = MaskingDialogs.splitByMethod(units, MaskingMode.EXCLUDE_FIELD);
        List<ContainerNode> permittedToRunInParallel = partition.getSecond();
        List<ContainerNode> mustRunSequential = partition.getFirst();

        for (ContainerNode unit : mustRunSequential) {
            applyUnit(copy, unit);
        }
        permittedToRunInParallel.stream().parallel()
                .forEach(unit -> applyUnit(copy, unit));

        // The check runs before adding, so a batch grows to 100 entries and is flushed on the next
        // write: 250 writes flush at the 101st and 201st, leaving 50 for finish.
        if (pendingEntries.size() >= BATCH_SIZE) {
            flushBatch();
        }

        pendingEntries.add(DocumentEntry.create(copy, opts));
    }

    private void applyUnit(Document copy, ContainerNode unit) {
        MaskingMode mode = unit.getMaskingMode();
        if (logWriter != null) {
            // With a log writer, each unit's masking runs inside MaskingLogWriter.writeLogged, so
            // its output goes to the log.
            MaskingLogWriter.writeLogged(logWriter, () -> mode.apply(copy, unit), true);
        } else {
            mode.apply(copy, unit);
        }
    }

    @Override
    public void finish(WriteOptions opts) {
        // The remaining documents reach the delegate before it is finished, and the stage is ended
        // last.
        flushBatch();
        pendingEntries.clear();
        delegate.finish(opts);
        MaskingStage.endStage();
    }

    /**
     * Flush pending log entries and then write the batch of transformed documents to the delegate.
     */
    private void flushBatch() {
        if (logWriter != null) {
            MaskingLogWriter.writeLogged(logWriter, MaskingStage::flush, true);
        } else {
            MaskingStage.flush();
        }

        pendingEntries.forEach(batchEntry -> batchEntry.applyTo(delegate));
        pendingEntries.clear();
    }

    @Override
    public void close() {
        // The delegate is closed first; a failure while closing the log writer is only logged.
        delegate.close();
        closeLogWriter();
    }

    private BufferedWriter openLogWriter(File logFile) {
        BufferedWriter writer = null;
        if (logFile != null) {
            try {
                // APPEND together with CREATE means a rerun with the same log name adds to the
                // existing file.
                writer = Files.newBufferedWriter(logFile.getAbsoluteFile().toPath(), StandardCharsets.UTF_8, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
            } catch (IOException e) {
                // without a writer, masking runs without a log
            }
        }
        // Null when no file was given or opening failed; every use checks for null.
        return writer;
    }

    private void closeLogWriter() {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                Logger.warn(e, "Exception while closing data masking log writer.");
            }
        }
    }
}
