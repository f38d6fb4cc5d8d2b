package t3.utils.opentree.folders;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.FunctionNode;

/**
 * The "Functions" folder: the stored JavaScript functions of system.js.
 */
public class FunctionListNode extends LoadableFolder<FunctionNode> {

    public FunctionListNode(DatabaseNode database) {
        super(database, "Functions");
    }

    @Override
    protected List<Document> read() {
        // Sorted by _id, so functions are listed by name.
        return getConnection().getDatabase(getDatabaseName()).getCollection("system.js").find()
                .sort(new Document("_id", 1)).into(new ArrayList<>());
    }

    @Override
    protected FunctionNode create(Document document) {
        // A document without _id gives the name "null".
        return new FunctionNode(this, getDatabase(), String.valueOf(document.get("_id")));
    }

    @Override
    protected FunctionNode placeholder(String text) {
        // Built like a function, with the text as its name.
        return new FunctionNode(this, getDatabase(), text);
    }
}
