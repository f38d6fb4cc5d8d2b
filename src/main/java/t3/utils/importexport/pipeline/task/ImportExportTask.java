package t3.utils.importexport.pipeline.task;

import java.util.function.Consumer;

import t3.utils.document.Document;

/**
 * The reading side of a pipeline: where the documents come from and reading them.
 */
public interface ImportExportTask
{
    /**
     * Names the source in progress views; the collection task gives "database.collection".
     */
    String getDisplayString();

    /**
     * Reads the documents in order and hands each on, until done or the consumer throws.
     */
    void readDocuments( Consumer<Document> consumer );
}
