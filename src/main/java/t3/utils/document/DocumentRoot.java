/*
 * Builds a document tree rooted in a DocumentRoot from a driver map. value() recurses through it:
 * embedded maps become DocumentObjects, collections become values whose children are named by
 * position, and anything else becomes a leaf holding the raw value with the type FieldType.of
 * gives it.
 */
package t3.utils.document;

import java.util.Collection;
import java.util.Map;

/**
 * The top document of parsed text; embedded documents become {@link DocumentObject}s.
 */
public class DocumentRoot extends Document {

    public static DocumentRoot of(Map<String, Object> bson) {
        DocumentRoot root = new DocumentRoot();
        bson.forEach((k, v) -> root.add(value(k, v)));
        return root;
    }

    private static DocumentValue value(String name, Object value) {
        DocumentValue node;
        if (value instanceof Map) {
            // A DocumentObject rather than a plain DocumentValue, so DocumentObject.toBson
            // recognises the subtree and converts it back into a driver document.
            node = new DocumentObject(name);
            ((Map<?, ?>) value).forEach((k, v) -> node.add(value(String.valueOf(k), v)));
        } else if (value instanceof Collection) {
            node = new DocumentValue(name, FieldType.of(value));
            int i = 0;
            for (Object element : (Collection<?>) value) {
                // Elements are named "0", "1", "2" and so on; getKeyId removes these index
                // segments from the field path.
                node.add(value(String.valueOf(i++), element));
            }
        } else {
            node = new DocumentValue(name, FieldType.of(value), value);
        }
        return node;
    }
}
