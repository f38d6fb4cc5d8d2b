package t3.utils.sqlexport.query;

import java.util.List;

/**
 * What a scan of a source found: a named set of columns, one per field.
 */
public interface SourceQuery {

    /**
     * Name of the scanned source; Table returns its table name.
     */
    String getName();

    /** The field paths, in the order they were found. */
    List<String> getColumnNames();
}
