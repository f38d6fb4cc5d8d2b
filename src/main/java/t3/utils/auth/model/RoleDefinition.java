package t3.utils.auth.model;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/** A role: its privileges and the roles it inherits, built in or defined by a user. */
public class RoleDefinition {

    private String name;
    private final String database;
    /**
     * A role made with the constructor counts as user-defined.
     */
    private RoleType type = RoleType.USER;
    private List<Document> privileges = new ArrayList<>();
    private List<Document> roles = new ArrayList<>();

    public RoleDefinition(String name, String database) {
        this.name = name;
        this.database = database;
    }

    /** From one entry of the rolesInfo command's "roles" array (asked with showPrivileges). */
    public static RoleDefinition fromDocument(Document d) {
        RoleDefinition r = new RoleDefinition(d.getString("role"), d.getString("db"));
        // getBoolean returns null when isBuiltin is missing, so such a role counts as a user role.
        r.type = Boolean.TRUE.equals(d.getBoolean("isBuiltin")) ? RoleType.BUILTIN : RoleType.USER;
        // A missing array becomes an empty list; the copy can be edited without changing d.
        r.privileges = new ArrayList<>(d.getList("privileges", Document.class, new ArrayList<>()));
        r.roles = new ArrayList<>(d.getList("roles", Document.class, new ArrayList<>()));
        return r;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabase() {
        return database;
    }

    public RoleType getType() {
        return type;
    }

    public void setType(RoleType type) {
        this.type = type;
    }

    public List<Document> getPrivileges() {
        // Returns the list itself, so changes to it change the role.
        return privileges;
    }

    public void setPrivileges(List<Document> privileges) {
        this.privileges = privileges;
    }

    /** Inherited roles as {role: ..., db: ...} documents. */
    public List<Document> getRoles() {
        return roles;
    }

    public void setRoles(List<Document> roles) {
        this.roles = roles;
    }
}
