package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a mapping tree: a column, an object of named nodes, or an array. Saved as a map
 * tagged with its kind.
 */
public abstract class Node {
    private static final String TYPE_KEY = "NODE_TYPE";

    public final Map toMap() {
        Map map = new HashMap();
        // The simple class name is the tag that fromMap switches on, so a renamed or new subclass
        // needs a matching case there.
        map.put(TYPE_KEY, getClass().getSimpleName());
        toMap(map);
        return map;
    }

    protected abstract void toMap(Map map);

    static Node fromMap(Map map) {
        String type = (String) map.get(TYPE_KEY);
        // A map without the tag makes this switch throw NullPointerException; an unknown tag
        // throws IllegalArgumentException.
        switch (type) {
            case "ColumnNode":
                return ColumnNode.fromMap(map);
            case "ContentList":
                return ContentList.fromMap(map);
            case "ArrayNode":
                return ArrayNode.fromMap(map);
            default:
                throw new IllegalArgumentException("Unknown node type " + type);
        }
    }
}
