package t3.utils.opentree.folders;

import java.util.List;

import org.bson.Document;

import t3.utils.auth.model.RoleDefinition;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.RoleNode;

/**
 * The "Roles" folder: the built-in and user-defined roles of the database.
 */
public class RoleListNode extends LoadableFolder<RoleNode> {

    public RoleListNode(DatabaseNode database) {
        super(database, "Roles");
    }

    @Override
    protected List<Document> read() {
        return getConnection().getDatabase(getDatabaseName())
                .runCommand(new Document("rolesInfo", 1).append("showBuiltinRoles", true)).getList("roles", Document.class);
    }

    @Override
    protected RoleNode create(Document document) {
        return new RoleNode(this, getDatabase(), RoleDefinition.fromDocument(document));
    }

    @Override
    protected RoleNode placeholder(String text) {
        return new RoleNode(this, getDatabase(), RoleDefinition.fromDocument(new Document("role", text).append("db", getDatabaseName())));
    }
}
