package t3.utils.importexport.tasks.executors.formatters;

import java.io.IOException;
import java.io.Writer;

import t3.utils.document.Document;

/**
 * Writes documents as text of one format: what comes before the first, each document, and what
 * comes after the last.
 */
public interface Formatter {

    /**
     * Called once before the first document; does nothing unless a format needs a header.
     */
    default void start(Writer out) throws IOException {
    }

    void write(Writer out, Document document) throws IOException;

    /**
     * Called once after the last document; does nothing unless a format needs a footer.
     */
    default void end(Writer out) throws IOException {
    }
}
