/*
 * Holds a user's name and database, with a list of role entries that starts empty and grows as
 * callers add to it.
 */
package t3.utils.users.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A database user and the roles it holds.
 */
public class UserInfo {

    private final String name;
    private final String database;
    private final List<UserEntry> entries = new ArrayList<>();

    public UserInfo(String name, String database) {
        this.name = name;
        this.database = database;
    }

    public String getName() {
        return name;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * Returns the live list, so entries that callers add stay with this user.
     */
    public List<UserEntry> getEntries() {
        return entries;
    }
}
