package t3.utils.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The field paths found in sample documents of a collection, offered when picking index fields.
 */
public class FieldCatalog {

    private final List<DocumentValue> fields = new ArrayList<>();

    /** Adds the paths of the documents' fields, nested ones as dotted paths, each once. */
    public void collect(Iterable<? extends Map<String, Object>> documents) {
        // The TreeSet sorts the paths and drops those repeated across documents.
        TreeSet<String> paths = new TreeSet<>();
        for (Map<String, Object> doc : documents) {
            addPaths("", doc, paths);
        }
        // Earlier entries go too, placeholders included, so add placeholders after collecting.
        fields.clear();
        // Each entry carries its path as both name and value.
        paths.forEach(path -> fields.add(new DocumentValue(path, FieldType.STRING, path)));
    }

    private static void addPaths(String prefix, Map<?, ?> doc, TreeSet<String> paths) {
        doc.forEach((key, value) -> {
            String path = prefix + key;
            // The parent path is listed as well as its nested ones: {a: {b: 1}} gives a and a.b.
            // Arrays are not entered.
            paths.add(path);
            if (value instanceof Map) {
                addPaths(path + ".", (Map<?, ?>) value, paths);
            }
        });
    }

    public List<DocumentValue> getFields() {
        return fields;
    }

    /** Offers an extra entry, such as "all text fields", at the top. */
    public void addPlaceholder(String label) {
        // Goes to index 0 with the wildcard path $** as its value.
        fields.add(0, new DocumentValue(label, FieldType.ALL_TEXT_FIELDS, "$**"));
    }

    /** Removes the entries with the value's name and type. */
    public void remove(DocumentValue value) {
        fields.removeIf(f -> f.getName().equals(value.getName()) && f.getType() == value.getType());
    }
}
