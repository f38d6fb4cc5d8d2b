package t3.utils.transfer.importexport.source;

import t3.utils.transfer.input.document.DocumentSource;

/**
 * The source side of a transfer.
 */
public interface DataSource extends DocumentSource {

    /** How the source is named in progress views. */
    String getDisplayString();

    /** Called once every document has reached the target. */
    default void commit() {
    }
}
