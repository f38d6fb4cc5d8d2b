/*
 * Holds the name, database, role references and custom data of one database user. fromDocument
 * fills it from a usersInfo entry, and the setters change the values in place. copy gives a
 * separate role list, but the role documents and the custom data are shared with the original.
 */
package t3.utils.auth.model;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/** A database user: name, database, granted roles and custom data, as usersInfo reports it. */
public class UserDefinition {

    private String name;
    private String database;
    private List<Document> roles = new ArrayList<>();
    private Document customData;

    public UserDefinition(String name, String database) {
        this.name = name;
        this.database = database;
    }

    /** From one entry of the usersInfo command's "users" array. */
    public static UserDefinition fromDocument(Document d) {
        UserDefinition u = new UserDefinition(d.getString("user"), d.getString("db"));
        // A missing "roles" field gives an empty, modifiable list.
        u.roles = new ArrayList<>(d.getList("roles", Document.class, new ArrayList<>()));
        // customData stays null when the entry has no such field.
        u.customData = d.get("customData", Document.class);
        return u;
    }

    public UserDefinition copy() {
        UserDefinition u = new UserDefinition(name, database);
        // Only the list is copied, so adding or removing roles on the copy leaves the original
        // unchanged, while editing a role document changes both.
        u.roles = new ArrayList<>(roles);
        u.customData = customData;
        return u;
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

    /** Role references as {role: ..., db: ...} documents. */
    public List<Document> getRoles() {
        // Returns the live list, so changes made through it change this user.
        return roles;
    }

    public void setRoles(List<Document> roles) {
        // The list passed in is stored as is, not copied.
        this.roles = roles;
    }

    public Document getCustomData() {
        return customData;
    }

    public void setCustomData(Document customData) {
        this.customData = customData;
    }
}
