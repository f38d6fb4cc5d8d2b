/*
 * Adapts a source that makes its own documents into the DataSource that an export reads.
 */
package t3.utils.export.source;

import t3.utils.transfer.importexport.source.DataSource;
import t3.utils.transfer.input.document.DocumentCursor;
import t3.utils.transfer.input.document.DocumentSource;

/**
 * A source that holds its documents itself, such as selected documents, rather than reading them
 * through a connection.
 */
public interface DirectSource extends ExportSource {

    DocumentSource createSource();

    default DataSource getDataSource() {
        // createSource and getDisplayName are each called once per getDataSource call. Every
        // returned DataSource therefore wraps its own DocumentSource and keeps the name it had at
        // that moment.
        DocumentSource source = createSource();
        String name = getDisplayName();
        return new DataSource() {
            @Override
            public void open() throws Exception {
                // open, getCursor, close and count all pass straight to that one DocumentSource.
                source.open();
            }

            @Override
            public DocumentCursor getCursor() {
                return source.getCursor();
            }

            @Override
            public void close() {
                source.close();
            }

            @Override
            public long count() {
                return source.count();
            }

            @Override
            public String getDisplayString() {
                return name;
            }
        };
    }
}
