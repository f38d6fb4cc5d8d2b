package t3.utils.importexport.task.source;

import java.util.function.Consumer;

/**
 * Where the documents of a transfer come from: prepared by execute, read through its node.
 */
public interface ExportSource extends AutoCloseable {

    /** Opens the source; progress messages go to the log. */
    void execute(Consumer<String> log);

    /** Sources of one transfer are prepared in ascending order. */
    long getOrder();

    /**
     * Shown to the user for this source; close the source when the transfer ends.
     */
    String getDisplayString();

    /** The documents, after execute. */
    ExportNode createNode();
}
