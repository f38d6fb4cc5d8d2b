package t3.utils.dataset;

/**
 * An entity (collection) of a Hackolade model: the unit it becomes, as a named mapping tree.
 */
public final class HackoladeEntity {
    private final String name;
    private final String description;
    private final DataTree tree;

    /**
     * All entities parsed from one model share the model name as their name.
     */
    HackoladeEntity(String name, String description, DataTree tree) {
        this.name = name;
        this.description = description;
        this.tree = tree;
    }

    /** The name of the model's database, the target of the unit. */
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public DataTree getTree() {
        return tree;
    }
}
