package t3.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A top-level document as a tree of {@link DocumentValue}s, built from and written back to BSON.
 */
public class Document extends DocumentValue implements DocumentGroup {

    public Document() {
        // A top-level document has no name and no value of its own.
        super(null, FieldType.DOCUMENT, null);
    }

    /** Builds the tree of a driver document; nested maps and lists become child values. */
    public static Document fromBson(Map<String, Object> bson) {
        Document doc = new Document();
        // Children keep the order of the driver document's keys.
        bson.forEach((key, value) -> doc.add(toValue(key, value)));
        return doc;
    }

    static DocumentValue toValue(String name, Object value) {
        // The type comes from the raw value before its children are converted.
        FieldType type = FieldType.of(value);
        if (value instanceof Map) {
            DocumentValue node = new DocumentValue(name, type, null);
            ((Map<?, ?>) value).forEach((key, child) -> node.add(toValue(String.valueOf(key), child)));
            return node;
        }
        if (value instanceof Collection) {
            DocumentValue node = new DocumentValue(name, type, null);
            int index = 0;
            for (Object child : (Collection<?>) value) {
                // Elements are named by their position: ["x", "y"] gives children "0" and "1".
                node.add(toValue(String.valueOf(index++), child));
            }
            return node;
        }
        return new DocumentValue(name, type, value);
    }

    /** The driver document this tree stands for. */
    public org.bson.Document toBson() {
        org.bson.Document bson = new org.bson.Document();
        for (DocumentValue child : getChildren()) {
            bson.put(child.getName(), toObject(child));
        }
        return bson;
    }

    static Object toObject(DocumentValue value) {
        if (value.getType() == FieldType.ARRAY) {
            List<Object> list = new ArrayList<>();
            // Element names are dropped; only child order counts.
            value.getChildren().forEach(child -> list.add(toObject(child)));
            return list;
        }
        // Both object and document nodes become driver documents.
        if (value.getType() == FieldType.OBJECT || value.getType() == FieldType.DOCUMENT) {
            org.bson.Document bson = new org.bson.Document();
            value.getChildren().forEach(child -> bson.put(child.getName(), toObject(child)));
            return bson;
        }
        return value.getValue();
    }

    public void addField(int index, DocumentValue field) {
        add(index, field);
    }

    public DocumentValue getField(String name) {
        return get(name);
    }

    /** The value of a top-level field, or null when it is missing. */
    public Object getValue(String name) {
        DocumentValue field = get(name);
        return field == null ? null : field.getValue();
    }

    @Override
    public Object getId() {
        // Null when the document has no _id field.
        return getValue("_id");
    }

    @Override
    public DocumentGroup getGroup() {
        return this;
    }

    public <T> void setAttribute(Class<T> key, T attribute) {
        setExtension(key, attribute);
    }

    /** A deep copy of the fields; attributes are not copied. */
    public Document copyDocument() {
        // The copy is a plain Document that shares no nodes with this one, even when this one is a
        // subclass.
        return fromBson(toBson());
    }
}
