/*
 * Lists the types a CSV column can be imported as, each with the Java class of its values and a
 * label that fromDescription maps back to the constant.
 */
package t3.utils.export;

import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/**
 * The value types a CSV column can be imported as.
 */
public enum ColumnType {
    STRING(String.class, "String"),
    INT32(Integer.class, "Int32"),
    INT64(Long.class, "Int64"),
    DOUBLE(Double.class, "Double"),
    DECIMAL128(Decimal128.class, "Decimal128"),
    BOOLEAN(Boolean.class, "Boolean"),
    DATE(Date.class, "Date"),
    OBJECT_ID(ObjectId.class, "ObjectId");

    /** The Java type of the imported values. */
    public final Class<?> type;
    private final String description;

    ColumnType(Class<?> type, String description) {
        this.type = type;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matches the label exactly and case-sensitively. An unknown or null label gives STRING, so
     * "int32" gives STRING, not INT32.
     */
    public static ColumnType fromDescription(String description) {
        for (ColumnType t : values()) {
            if (t.description.equals(description)) {
                return t;
            }
        }
        return STRING;
    }
}
