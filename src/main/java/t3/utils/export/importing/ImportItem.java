package t3.utils.export.importing;

import t3.utils.export.ImportSource;
import t3.utils.export.config.ImportTarget;

/**
 * One JSON import: a file, folder or clipboard text into a collection. A folder is imported as
 * a whole once all its files are valid.
 */
public class ImportItem {

    private final ImportSource source;
    private final ImportTarget target;
    private final boolean multiFileImport;

    /**
     * All three values are stored as given; nothing checks that the flag agrees with the kind of
     * source.
     */
    public ImportItem(ImportSource source, ImportTarget target, boolean multiFileImport) {
        this.source = source;
        this.target = target;
        this.multiFileImport = multiFileImport;
    }

    public ImportSource getSource() {
        return source;
    }

    public ImportTarget getTarget() {
        return target;
    }

    public boolean isMultiFileImport() {
        return multiFileImport;
    }
}
