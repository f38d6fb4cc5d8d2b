package t3.utils.docsview;

import t3.utils.export.ExportOptions;

/**
 * A view whose documents can be exported.
 */
public interface ExportableDocs {

    void export();

    /**
     * This form takes the export options from the caller.
     */
    void export(ExportOptions options);
}
