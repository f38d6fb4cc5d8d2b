/*
 * Wires a collection source to a document target to form one DataTransfer, which copies documents
 * and, when asked, removes them from the source.
 */
package t3.utils.transfer.importexport.task;

import app.utils.connman.Connection;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.query.model.QueryDefinition;
import t3.utils.transfer.importexport.source.CollectionDataSource;
import t3.utils.transfer.importexport.target.DocumentTarget;

/**
 * Builds the transfer that copies, or moves, one collection into another.
 */
public final class CopyTransferFactory {

    private CopyTransferFactory() {
    }

    /**
     * Each connection is wrapped in a lambda that serves as the ClientConnection the source and
     * target expect.
     */
    public static DataTransfer create(Connection source, String sourceDatabase, String sourceCollection,
                                      Connection target, String targetDatabase, String targetCollection,
                                      boolean enableCompositeKeyInference, ExportInsertionMethod insertionMethod,
                                      boolean deleteSourceDocuments) {
        CollectionDataSource from = new CollectionDataSource(() -> source, QueryDefinition.of(null, sourceDatabase, sourceCollection), true, true);
        // DataTransfer calls the source's commit only after a run that is neither cancelled nor
        // failed.
        from.setRemoveAfterCopy(deleteSourceDocuments);
        return new DataTransfer(from, new DocumentTarget(() -> target, targetDatabase, targetCollection, insertionMethod));
    }
}
