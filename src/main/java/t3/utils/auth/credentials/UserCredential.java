package t3.utils.auth.credentials;

/**
 * The user a connection logs in as, with the database the user is defined in.
 */
public class UserCredential {

    private final String name;
    private final String database;

    public UserCredential(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public String getName() {
        return name;
    }

    public String getDatabase() {
        return database;
    }

    @Override
    public String toString() {
        // Example: name "admin" and database "test" give "admin@test"; a null part prints as
        // "null".
        return name + "@" + database;
    }
}
