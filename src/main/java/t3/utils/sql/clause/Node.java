package t3.utils.sql.clause;

/**
 * A node of a parsed SQL expression; its name is the SQL text it stands for.
 */
public abstract class Node implements Condition {
    private final String name;

    protected Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Printing a node gives its SQL text, so expressions print back as SQL.
        return name;
    }
}
