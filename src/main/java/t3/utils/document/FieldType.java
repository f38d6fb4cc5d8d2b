/*
 * Maps the Java values that the MongoDB driver decodes to the value types the document views show.
 * Each constant carries its display text. of() tests a value against driver and JDK classes in a
 * fixed order and falls back to UNKNOWN. isContainer marks the types whose values hold children.
 */
package t3.utils.document;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

/**
 * BSON value types as the document views show and edit them.
 */
public enum FieldType {
    /**
     * Returned by of() for any class that none of its branches matches.
     */
    UNKNOWN("Unknown"),
    NULL("Null"),
    OBJECT_ID("ObjectId"),
    DBREF("DBRef"),
    OBJECT("Object"),
    DOCUMENT("Document"),
    ARRAY("Array"),
    STRING("String"),
    NUMBER("Double"),
    NUMBER_INT("Int32"),
    NUMBER_LONG("Int64"),
    NUMBER_DECIMAL("Decimal128"),
    BOOLEAN("Boolean"),
    DATE("Date"),
    TIMESTAMP("Timestamp"),
    CODE("Code"),
    CODE_WITH_SCOPE("Code with scope"),
    REGEX("Regular Expression"),
    BINARY("Binary"),
    SYMBOL("Symbol"),
    MIN_KEY("MinKey"),
    MAX_KEY("MaxKey"),
    /**
     * of() never returns COLLECTION or ALL_TEXT_FIELDS; FieldCatalog.addPlaceholder uses
     * ALL_TEXT_FIELDS for its extra entry.
     */
    COLLECTION("Collection"),
    ALL_TEXT_FIELDS("All text fields");

    /**
     * The display text, which can differ from the constant name: NUMBER shows as "Double" and
     * NUMBER_INT as "Int32".
     */
    private final String description;

    FieldType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** True for the types whose values hold named or indexed children. */
    public boolean isContainer() {
        // These are the types that Document.toObject rebuilds from children rather than from the
        // stored value: DOCUMENT for the top level, OBJECT for embedded documents and ARRAY for
        // lists.
        return this == OBJECT || this == DOCUMENT || this == ARRAY;
    }

    /** The type of a value as the MongoDB driver decodes it. */
    public static FieldType of(Object value) {
        // Null is tested first because the array branch below calls value.getClass().
        if (value == null) {
            return NULL;
        } else if (value instanceof String) {
            return STRING;
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            // Short and Byte are shown as Int32, and Float is shown as Double in the next branch.
            return NUMBER_INT;
        } else if (value instanceof Long) {
            return NUMBER_LONG;
        } else if (value instanceof Double || value instanceof Float) {
            return NUMBER;
        } else if (value instanceof Decimal128) {
            return NUMBER_DECIMAL;
        } else if (value instanceof Boolean) {
            return BOOLEAN;
        } else if (value instanceof ObjectId) {
            return OBJECT_ID;
        } else if (value instanceof Date) {
            return DATE;
        } else if (value instanceof BsonTimestamp) {
            return TIMESTAMP;
        } else if (value instanceof DBRef) {
            return DBREF;
        } else if (value instanceof Map) {
            // Tested before Collection, so an org.bson.Document, which is a Map, is typed as
            // OBJECT.
            return OBJECT;
        } else if (value instanceof Collection || value.getClass().isArray() && !(value instanceof byte[])) {
            // && binds tighter than ||, so the byte[] exclusion applies only to Java arrays; a
            // byte[] falls through to BINARY below.
            return ARRAY;
        } else if (value instanceof CodeWithScope) {
            // CodeWithScope extends Code, so it has to be tested first or it would be labelled
            // CODE.
            return CODE_WITH_SCOPE;
        } else if (value instanceof Code) {
            return CODE;
        } else if (value instanceof Pattern || value instanceof org.bson.BsonRegularExpression) {
            return REGEX;
        } else if (value instanceof Binary || value instanceof byte[] || value instanceof java.util.UUID) {
            // UUIDs are shown as Binary as well as raw bytes.
            return BINARY;
        } else if (value instanceof Symbol) {
            return SYMBOL;
        } else if (value instanceof MinKey) {
            return MIN_KEY;
        } else if (value instanceof MaxKey) {
            return MAX_KEY;
        }
        return UNKNOWN;
    }
}
