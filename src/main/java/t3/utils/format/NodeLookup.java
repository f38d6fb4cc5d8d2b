package t3.utils.format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.document.Document;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.export.OutputFormat;

/**
 * Turns documents, field lists and ids into the text the export and import previews show.
 * Each way of formatting gives a {@link Text}, whose {@code text} is the result:
 * <ul>
 * <li>{@code getFormatter().format(doc)}: a document as indented shell-syntax JSON;</li>
 * <li>{@code format(OutputFormat).lookup(doc)}: a document in the JSON mode of an export format
 * (relaxed extended JSON on one line for mongoexport, indented shell syntax otherwise);</li>
 * <li>{@code builder().format(fields)}: the fields of one document (for instance a CSV row) as
 * JSON on one line;</li>
 * <li>{@code getIndex().find(id)}: an id or name as text (documents as JSON, anything else as
 * its string form).</li>
 * </ul>
 * Documents may be given as {@link Document}, as driver documents or as any map.
 */
public class NodeLookup {

    /**
     * Built once and shared by every formatter these methods hand out.
     */
    private static final JsonWriterSettings SHELL_INDENTED =
            JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();
    private static final JsonWriterSettings SHELL_LINE =
            JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
    private static final JsonWriterSettings RELAXED_LINE =
            JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    /** A formatting result. */
    public static final class Text {
        public final String text;

        public Text(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Formats whole documents with fixed settings. */
    public static final class DocumentFormatter {
        private final JsonWriterSettings settings;

        DocumentFormatter(JsonWriterSettings settings) {
            this.settings = settings;
        }

        public Text format(Object node) {
            return new Text(toJson(node, settings));
        }

        /**
         * Same result as format, so both names take one path.
         */
        public Text lookup(Object node) {
            return format(node);
        }
    }

    /** Formats a list of fields as one document. */
    public static final class FieldsFormatter {
        public Text format(List<?> fields) {
            // A null list gives "{}". Elements that are neither DocumentValue nor Map.Entry are
            // skipped. A later field with an earlier name replaces its value.
            org.bson.Document bson = new org.bson.Document();
            if (fields != null) {
                for (Object field : fields) {
                    if (field instanceof DocumentValue) {
                        DocumentValue value = (DocumentValue) field;
                        bson.put(value.getName(), toObject(value));
                    } else if (field instanceof Map.Entry) {
                        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) field;
                        // Keys become strings, so a null key is written as "null".
                        bson.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                }
            }
            return new Text(bson.toJson(SHELL_LINE));
        }
    }

    /** Gives the text of ids and names. */
    public static final class Index {
        public Text find(Object id) {
            // Null gives empty text here, while toJson gives the literal "null".
            if (id == null) {
                return new Text("");
            }
            // Strings are shown as they are, without JSON quotes.
            if (id instanceof CharSequence) {
                return new Text(id.toString());
            }
            if (id instanceof Map || id instanceof DocumentValue) {
                return new Text(toJson(id, SHELL_LINE));
            }
            return new Text(String.valueOf(id));
        }
    }

    /** Indented shell-syntax JSON. */
    public DocumentFormatter getFormatter() {
        return new DocumentFormatter(SHELL_INDENTED);
    }

    /** The JSON mode of an export format: mongoexport's relaxed JSON on one line, else shell syntax. */
    public DocumentFormatter format(OutputFormat format) {
        return new DocumentFormatter(format == OutputFormat.JSON_MONGOEXPORT ? RELAXED_LINE : SHELL_INDENTED);
    }

    public FieldsFormatter builder() {
        return new FieldsFormatter();
    }

    public Index getIndex() {
        return new Index();
    }

    @SuppressWarnings("unchecked")
    static String toJson(Object node, JsonWriterSettings settings) {
        if (node == null) {
            return "null";
        }
        if (node instanceof Document) {
            return ((Document) node).toBson().toJson(settings);
        }
        if (node instanceof org.bson.Document) {
            return ((org.bson.Document) node).toJson(settings);
        }
        if (node instanceof Map) {
            // The cast is unchecked: the map's keys are taken to be strings.
            return new org.bson.Document((Map<String, Object>) node).toJson(settings);
        }
        if (node instanceof DocumentValue) {
            DocumentValue value = (DocumentValue) node;
            Object plain = toObject(value);
            // An object or document value is written as itself. Any other value needs a document
            // around it, so it goes under its name, or "value" when nameless: a field "age" of 5
            // gives {"age": 5}.
            if (plain instanceof org.bson.Document) {
                return ((org.bson.Document) plain).toJson(settings);
            }
            return new org.bson.Document(value.getName() == null ? "value" : value.getName(), plain).toJson(settings);
        }
        return String.valueOf(node);
    }

    /** The plain value of a field: nested documents and arrays become driver documents and lists. */
    static Object toObject(DocumentValue value) {
        FieldType type = value.getType();
        if (type == FieldType.ARRAY) {
            List<Object> list = new ArrayList<>();
            // Names of array elements are dropped; only their values go in the list.
            for (DocumentValue child : value.getChildren()) {
                list.add(toObject(child));
            }
            return list;
        }
        if (type == FieldType.OBJECT || type == FieldType.DOCUMENT) {
            org.bson.Document bson = new org.bson.Document();
            for (DocumentValue child : value.getChildren()) {
                // Children with the same name replace one another, last one wins.
                bson.put(child.getName(), toObject(child));
            }
            return bson;
        }
        Object plain = value.getValue();
        // Non-list collections such as sets are copied into an ArrayList in their iteration order.
        // Lists are returned as they are.
        if (plain instanceof Collection && !(plain instanceof List)) {
            return new ArrayList<>((Collection<?>) plain);
        }
        return plain;
    }
}
