package t3.utils.document;

import java.util.Map;

/**
 * A named document of a report (server status, build info, statistics); its value shows what kind
 * of thing it describes.
 */
public class DocumentNode extends Document {

    public DocumentNode(String name, String kind) {
        setName(name);
        // The kind of thing described is kept as the node's value.
        setValue(kind);
    }

    /** The document tree of a command reply. */
    public static DocumentNode of(Map<String, Object> bson) {
        DocumentNode node = new DocumentNode("", "");
        // The fields are added in the order of the reply.
        Document.fromBson(bson).getChildren().forEach(node::add);
        return node;
    }

    /** The field at a dotted path such as "extentFreeList.totalSize", or null. */
    public DocumentValue findField(String path) {
        DocumentValue value = this;
        // Each dotted part is looked up in the one before: "a.b" is field b of field a.
        for (String part : path.split("\\.")) {
            // Once a part is missing, the result stays null.
            value = value == null ? null : value.get(part);
        }
        return value;
    }
}
