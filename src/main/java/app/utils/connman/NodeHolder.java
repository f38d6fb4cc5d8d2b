package app.utils.connman;

/**
 * Holds one item while {@link BaseConverter} reads it, with the format version of the file.
 */
public abstract class NodeHolder {

    protected final BaseConverter converter;
    protected final String nodeName;
    /** Format version of the item read; files without one are of version 0. */
    protected int version;

    /**
     * The version is left at 0 until the reader sets it.
     */
    protected NodeHolder(BaseConverter converter, String nodeName) {
        this.converter = converter;
        this.nodeName = nodeName;
    }

    public abstract ConnectionItem getSettings();

    /** Called once all fields are read; version-specific fixes go in subclasses. */
    public void applyCompatibilityFixes() {
        // Gives a random id to an item read without one, so every item read ends up with an id.
        // Overrides should call super.
        if (getSettings().getId() == null) {
            getSettings().setId(java.util.UUID.randomUUID());
        }
    }
}
