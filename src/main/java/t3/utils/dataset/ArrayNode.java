package t3.utils.dataset;

import java.util.Map;

/**
 * An array field: one element per row of its dataset that joins the enclosing row; the content
 * describes each element.
 */
public final class ArrayNode extends ContainerNode {

    public ArrayNode(DatasetContext context) {
        super(context);
    }

    static ArrayNode fromMap(Map map) {
        // The saved context is required, while content may be absent and then stays null.
        ArrayNode node = new ArrayNode(DatasetContext.fromMap((Map) map.get("context")));
        if (map.get("content") != null) {
            node.setContent(Node.fromMap((Map) map.get("content")));
        }
        return node;
    }
}
