package t3.utils.opentree.folders;

import java.util.List;

import org.bson.Document;

import t3.utils.auth.model.UserDefinition;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.UserNode;

/**
 * The "Users" folder: the users defined in the database.
 */
public class UserListNode extends LoadableFolder<UserNode> {

    public UserListNode(DatabaseNode database) {
        super(database, "Users");
    }

    @Override
    protected List<Document> read() {
        return getConnection().getDatabase(getDatabaseName()).runCommand(new Document("usersInfo", 1))
                .getList("users", Document.class);
    }

    @Override
    protected UserNode create(Document document) {
        return new UserNode(this, getDatabase(), UserDefinition.fromDocument(document));
    }

    @Override
    protected UserNode placeholder(String text) {
        return new UserNode(this, getDatabase(), UserDefinition.fromDocument(new Document("user", text).append("db", getDatabaseName())));
    }
}
