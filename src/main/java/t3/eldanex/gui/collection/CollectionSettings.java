package t3.eldanex.gui.collection;

/** Options for creating or filtering a collection (capped size, validation, collation). */
public interface CollectionSettings {
}
