/*
 * Pairs the source collection description with the import target. Both are fixed at construction
 * and exposed through getters, so one object carries what is needed to describe a single
 * collection copy.
 */
package t3.utils.export.importing;

import t3.utils.export.config.ImportTarget;

/**
 * An import of one collection into another, possibly on another connection.
 */
public class CollectionToCollectionImportRequest {

    private final CollectionToCollectionData sourceData;
    private final ImportTarget target;

    public CollectionToCollectionImportRequest(CollectionToCollectionData sourceData, ImportTarget target) {
        this.sourceData = sourceData;
        this.target = target;
    }

    public CollectionToCollectionData getSourceData() {
        return sourceData;
    }

    public ImportTarget getTarget() {
        return target;
    }
}
