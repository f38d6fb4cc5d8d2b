package t3.utils.importexport;

import java.nio.file.Path;

import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.transfer.importexport.source.DataSource;

/**
 * One resolved source of an export unit with the sink its documents go to, and the file written
 * when the sink is a file.
 */
class ExportTask {

    private final DataSource dataSource;
    private final DocumentSink target;
    private final Path path;

    /**
     * For sinks that are not files; hasPath then returns false and getPath returns null.
     */
    ExportTask(DataSource dataSource, DocumentSink target) {
        this(dataSource, target, null);
    }

    ExportTask(DataSource dataSource, DocumentSink target, Path path) {
        this.dataSource = dataSource;
        this.target = target;
        this.path = path;
    }

    DataSource getDataSource() {
        return dataSource;
    }

    DocumentSink getTarget() {
        return target;
    }

    /**
     * False for clipboard or collection targets, which write no file.
     */
    boolean hasPath() {
        return path != null;
    }

    Path getPath() {
        return path;
    }
}
