/*
 * Turns the rows of a SQL source into documents, one per root row. The field documents holds an
 * iterator over the current batch. When it runs out, hasNext reads up to BATCH_SIZE more rows,
 * resolves the relations and content entries of the whole batch, and builds the values. rowsRead
 * counts rows across all batches so the source's row limit holds for the whole export. next
 * returns each built value converted to a Document.
 */
package t3.utils.ai.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;

import t3.utils.dataset.ContainerNode;
import t3.utils.dataset.ContentList;
import t3.utils.dataset.Dataset;
import t3.utils.export.failure.ExportFailure;
import t3.utils.importexport.task.source.ExportNode;

/**
 * Reads the root rows of a source in batches and builds one document per row, loading the joined
 * and nested rows of a whole batch at once. Stops after the source's row limit.
 */
final class ExportNodeImpl implements ExportNode {
    private static final int BATCH_SIZE = 1000;

    private final SqlDataSource source;
    private final Dataset dataset;
    private final ContainerNode root;
    private final ContentList content;
    /**
     * Starts out empty, so the first hasNext call loads the first batch.
     */
    private Iterator<Object> documents = Collections.emptyIterator();
    private int rowsRead;

    ExportNodeImpl(SqlDataSource source, Dataset dataset, ContainerNode root, ContentList content) {
        this.source = source;
        this.dataset = dataset;
        this.root = root;
        this.content = content;
    }

    @Override
    public boolean hasNext() {
        if (!documents.hasNext()) {
            try {
                documents = readBatch().iterator();
            } catch (ExportFailure e) {
                // hasNext cannot throw the checked ExportFailure, so a failed batch is wrapped in
                // an IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
        return documents.hasNext();
    }

    @Override
    public Document next() throws ExportFailure {
        if (!hasNext()) {
            throw new IllegalStateException("No more documents");
        }
        // toValue may throw the ExportFailure of a column that failed to convert.
        return (Document) ((FieldValue) documents.next()).toValue();
    }

    private List<Object> readBatch() throws ExportFailure {
        List<RowKey> keys = new ArrayList<>();
        // With rowLimit 2500, the batches hold 1000, 1000 and 500 rows. The next call then reads
        // no rows, returns an empty list, and hasNext becomes false.
        while (keys.size() < BATCH_SIZE && (source.rowLimit == SqlDataSource.NO_LIMIT || rowsRead < source.rowLimit)
                && source.cursor.hasNext()) {
            // Each root row gets its own key, bound under the dataset's name.
            RowKey key = new RowKey(new HashMap<>());
            key.bind(dataset.getName(), source.cursor.next());
            keys.add(key);
            rowsRead++;
        }
        if (keys.isEmpty()) {
            return Collections.emptyList();
        }
        // Relations are loaded for every key of the batch before the content entries are resolved
        // into one value per key. The values come out in the iteration order of the map that
        // resolveRefs returns.
        source.resolveRelations(keys, root.getContext());
        return new ArrayList<>(source.resolveRefs(keys, content.getEntries()).values());
    }
}
