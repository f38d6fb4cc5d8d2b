package t3.utils.view.selection;

/** A focused cell holding a reference (DBRef) to a document of another collection. */
public interface ReferenceCell {

    String getDatabaseName();

    String getCollectionName();

    /**
     * Object, since a DBRef's id may be any BSON value.
     */
    Object getReferenceId();
}
