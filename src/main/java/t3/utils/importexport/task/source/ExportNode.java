package t3.utils.importexport.task.source;

import org.bson.Document;

import t3.utils.export.failure.ExportFailure;

/**
 * Reads the documents of a source one by one.
 */
public interface ExportNode {

    /**
     * The caller checks this before each call to next.
     */
    boolean hasNext();

    /** The next document; a failure concerns this document only. */
    Document next() throws ExportFailure;
}
