package t3.utils.opentree;

/**
 * A GridFS bucket (the pair name.files / name.chunks) of a database.
 */
public class GridFsBucketNode extends SelectableNode {

    public GridFsBucketNode(DataContext folder, DatabaseNode database, String name) {
        super(folder, database, name);
    }
}
