package t3.utils.sql.shell.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import mongo.utils.ColumnInfo;
import t3.utils.document.FieldType;

/**
 * The fields of sample documents by the path of the document holding them: "" for top-level
 * fields, "address" for the fields of address, and so on; array elements count as their array.
 */
public final class DocumentFields {

    private DocumentFields() {
    }

    public static Map<String, List<ColumnInfo>> collect(List<Document> documents) {
        Map<String, List<ColumnInfo>> fields = new LinkedHashMap<>();
        // The top level is present even when there are no documents.
        fields.put("", new ArrayList<>());
        documents.forEach(doc -> add(fields, "", doc));
        return fields;
    }

    private static void add(Map<String, List<ColumnInfo>> fields, String path, Map<?, ?> document) {
        // Levels are shared across documents, so fields of every sample merge into one list.
        List<ColumnInfo> level = fields.computeIfAbsent(path, k -> new ArrayList<>());
        document.forEach((key, value) -> {
            String name = String.valueOf(key);
            // A name seen again at the same level keeps the type from its first sample and is not
            // listed twice.
            if (level.stream().noneMatch(c -> c.getName().equals(name))) {
                level.add(new ColumnInfo(name, FieldType.of(value).getDescription(), path, null));
            }
            // The field city under address has the path "address.city".
            String child = path.isEmpty() ? name : path + "." + name;
            addValue(fields, child, value);
        });
    }

    /**
     * Scalars add no level; elements of an array are walked under the array's own path, so
     * documents in tags list their fields under "tags".
     */
    private static void addValue(Map<String, List<ColumnInfo>> fields, String path, Object value) {
        if (value instanceof Map) {
            add(fields, path, (Map<?, ?>) value);
        } else if (value instanceof List) {
            ((List<?>) value).forEach(element -> addValue(fields, path, element));
        }
    }
}
