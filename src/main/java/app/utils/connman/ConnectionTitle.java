package app.utils.connman;

/**
 * The display title of a connection.
 */
public class ConnectionTitle {

    private final String name;

    public ConnectionTitle(String name) {
        // Null becomes "", so getName never returns null.
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }
}
