package t3.utils.opentree;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.version.ServerVersion;

/**
 * A collection; its children are its indexes once they are loaded.
 */
public class CollectionNode extends SelectableNode {

    private final List<IndexNode> indexes = new ArrayList<>();
    private boolean indexesLoaded;

    public CollectionNode(DataContext folder, DatabaseNode database, String name) {
        super(folder, database, name);
    }

    public List<IndexNode> getIndexes() {
        return indexes;
    }

    /** False again once the connection's cache has dropped the names, as a refresh after an index change does. */
    public boolean isIndexesLoaded() {
        // Both must hold: the node was filled, and the connection still caches the index names.
        return indexesLoaded && getConnection().getIndexNames(getDatabaseName(), getName(), getCollectionKind()) != null;
    }

    /** Drops the listed indexes before they are listed again. */
    public void clear() {
        // Index nodes add themselves to this list when built, so clearing first keeps a relisting
        // from doubling them.
        indexes.clear();
        indexesLoaded = true;
    }

    public CollectionType getCollectionKind() {
        CollectionInfo info = getConnection().getCollectionInfo(getDatabaseName(), getName());
        // A collection with no cached info counts as a plain collection.
        return info == null ? CollectionType.COLLECTION : info.type;
    }

    /** True for the files or chunks collection of a GridFS bucket. */
    public boolean isGridFsBucket() {
        return Connection.getGridFsBucketName(getName()) != null;
    }

    public String getBucketName() {
        return Connection.getGridFsBucketName(getName());
    }

    /** Document validation needs MongoDB 3.2 and a collection (not a time series). */
    public boolean supportsValidator() {
        // A time series or other kind reports false whatever the server version.
        return getConnection().isAtLeast(ServerVersion.of(3, 2)) && getCollectionKind() == CollectionType.COLLECTION;
    }

    @Override
    public boolean hasStats() {
        return true;
    }

    @Override
    protected Document statsCommand() {
        return new Document("collStats", getName());
    }

    @Override
    protected String statsDatabase() {
        return getDatabaseName();
    }

    /** The colour also applies to tabs of the collection. */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        // The registry is keyed by database, group and name; subclasses change the group.
        getConnection().getColorRegistry().setColor(getDatabaseName(), colorGroup(), getName(), color);
    }

    protected String colorGroup() {
        return "$Collections";
    }
}
