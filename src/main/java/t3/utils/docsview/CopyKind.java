package t3.utils.docsview;

import java.util.Base64;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;

import t3.utils.document.DocumentValue;

/**
 * What the copy actions of a document view put on the clipboard for a selected value.
 */
public enum CopyKind {
    /** The value in shell JSON, e.g. {@code ObjectId("...")} or {@code { "a" : 1 }}. */
    VALUE,
    /** The value as plain text, without quotes or type wrappers; binary data in base64. */
    VALUE_AS_TEXT,
    /** The field as {@code "name" : value}. */
    FIELD,
    /** The dotted path of the field, e.g. {@code address.lines.0}. */
    FIELD_PATH;

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    /** The clipboard text of one value for this kind. */
    public String textOf(DocumentValue value) {
        switch (this) {
            case FIELD_PATH:
                return value.getFieldPath();
            case VALUE_AS_TEXT:
                // Binary data is copied as base64 of its bytes, not through String.valueOf.
                if (value.getValue() instanceof Binary) {
                    return Base64.getEncoder().encodeToString(((Binary) value.getValue()).getData());
                }
                // Objects and arrays have no plain-text form, so they fall back to shell JSON.
                return value.getType().isContainer() ? toJson(value) : String.valueOf(value.getValue());
            case FIELD:
                // The name goes between quotes as it is; the value follows in shell JSON.
                return "\"" + value.getName() + "\" : " + toJson(value);
            default:
                return toJson(value);
        }
    }

    /** The value alone in shell JSON. */
    static String toJson(DocumentValue value) {
        // Wraps the value as field v of a new document, because the BSON writer renders whole
        // documents.
        t3.utils.document.Document holder = new t3.utils.document.Document();
        DocumentValue copy = new DocumentValue("v", value.getType(), value.getValue());
        // Copies of the children are added, not the children themselves.
        value.getChildren().forEach(child -> copy.add(copyOf(child)));
        holder.add(copy);
        // E.g. {"v" : 12} gives 12: the text after the first colon, which follows the key v, up to
        // the last closing brace.
        String json = holder.toBson().toJson(SHELL);
        // {"v": <value>} -> <value>
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
    }

    private static DocumentValue copyOf(DocumentValue value) {
        DocumentValue copy = new DocumentValue(value.getName(), value.getType(), value.getValue());
        value.getChildren().forEach(child -> copy.add(copyOf(child)));
        return copy;
    }
}
