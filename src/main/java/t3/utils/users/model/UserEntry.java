package t3.utils.users.model;

/**
 * One role a user holds, in the database the role belongs to.
 */
public class UserEntry {

    private final String roleName;
    private final String databaseName;

    /**
     * Both values are kept as given; null is accepted.
     */
    public UserEntry(String roleName, String databaseName) {
        this.roleName = roleName;
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
