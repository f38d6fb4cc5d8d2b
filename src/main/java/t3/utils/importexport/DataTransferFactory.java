package t3.utils.importexport;

import t3.utils.connman.executor.ExecutorHandle;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.ImportSource;
import t3.utils.transfer.importexport.source.FileDataSource;
import t3.utils.transfer.importexport.target.DocumentTarget;
import t3.utils.transfer.importexport.task.DataTransfer;

/**
 * Builds the transfer that imports JSON from a file, folder or clipboard into a collection.
 */
final class DataTransferFactory {

    /**
     * Only the static factory is used; no instances are made.
     */
    private DataTransferFactory() {
    }

    /**
     * The source reads the given file, folder or clipboard; the target writes into
     * databaseName.collectionName by the given insertion method.
     */
    static DataTransfer create(ImportSource source, ExecutorHandle handle, String databaseName, String collectionName, ExportInsertionMethod insertionMethod) {
        return new DataTransfer(new FileDataSource(source), new DocumentTarget(handle, databaseName, collectionName, insertionMethod));
    }
}
