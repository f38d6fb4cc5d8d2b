/*
 * Converts the columns of one SQL row into typed document values. fetch walks the field accessors,
 * reads each column, and picks the target type. An explicit accessor type wins; otherwise the
 * schema maps the column's kind. convert then builds the value. Bad text or out-of-range numbers
 * raise ValueFailure, and unsupported pairs of value and type raise ConversionFailure. The dialect
 * matters only for reading booleans from text.
 */
package t3.sqlnosql;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.sqlnosql.mapping.FieldAccessor;
import t3.sqlnosql.model.ColumnType;
import t3.sqlnosql.model.Row;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.export.failure.ConversionFailure;
import t3.utils.export.failure.ValueFailure;

/**
 * Turns the columns of a row into document values of the chosen field types.
 */
public final class RowFetcher {
    /**
     * Used only by toBoolean, to accept the dialect's one-letter truth values.
     */
    private final SqlFormat dialect;

    public RowFetcher(SqlFormat dialect) {
        this.dialect = dialect;
    }

    /** The converted fields by name; a null column gives no field. */
    public Fields fetch(Row row, DataSchema schema, List<FieldAccessor> fields) throws ValueFailure, ConversionFailure {
        Fields result = new Fields();
        for (FieldAccessor field : fields) {
            Object raw = row.get(field.getColumn());
            // A null column adds no entry, so Fields.getValue returns null for that name.
            if (raw == null) {
                continue;
            }
            // A column kind missing from the schema becomes STRING, through DataSchema's default.
            FieldType type = field.getFieldType() != null ? field.getFieldType()
                    : schema.typeFor(ColumnType.of(row.getType(field.getColumn()), null));
            // If two accessors share a name, the later value replaces the earlier one but keeps
            // the earlier position.
            result.values.put(field.getName(), new DocumentValue(field.getName(), type, convert(raw, type)));
        }
        return result;
    }

    Object convert(Object raw, FieldType type) throws ValueFailure, ConversionFailure {
        try {
            switch (type) {
                case STRING:
                    return raw instanceof byte[] ? new String((byte[]) raw) : raw.toString();
                case NUMBER_INT:
                    // Fractional numbers are truncated by longValue; toIntExact throws
                    // ArithmeticException outside the int range. For example, 3000000000 becomes a
                    // ValueFailure.
                    return raw instanceof Number ? Math.toIntExact(((Number) raw).longValue()) : Integer.parseInt(text(raw));
                case NUMBER_LONG:
                    return raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(text(raw));
                case NUMBER:
                    return raw instanceof Number ? ((Number) raw).doubleValue() : Double.parseDouble(text(raw));
                case NUMBER_DECIMAL:
                    return new Decimal128(raw instanceof BigDecimal ? (BigDecimal) raw : new BigDecimal(text(raw)));
                case BOOLEAN:
                    return toBoolean(raw);
                case DATE:
                    return toDate(raw);
                case TIMESTAMP:
                    // Takes whole seconds since the epoch with increment 0; for example, 1500 ms
                    // gives 1 second.
                    return new BsonTimestamp((int) (toDate(raw).getTime() / 1000), 0);
                case OBJECT_ID:
                    return new ObjectId(text(raw));
                case BINARY:
                    // Only byte arrays are accepted; any other value breaks out of the switch to
                    // the ConversionFailure below.
                    if (raw instanceof byte[]) {
                        return new Binary((byte[]) raw);
                    }
                    break;
                case OBJECT:
                    return Document.parse(text(raw));
                case ARRAY:
                    // Wraps the text as the value of key "a" so the document parser can read a
                    // bare JSON array; for example, "[1,2]" yields the list [1, 2].
                    return Document.parse("{\"a\": " + text(raw) + "}").get("a");
                default:
                    break;
            }
        } catch (IllegalArgumentException | ArithmeticException | org.bson.json.JsonParseException e) {
            throw new ValueFailure("Value '" + raw + "' cannot be converted to " + type.getDescription() + ": " + e.getMessage());
        }
        // Reached through break: BINARY with a non-byte value, or any type without a case.
        throw new ConversionFailure("Conversion of " + raw.getClass().getSimpleName() + " to " + type.getDescription() + " is not supported");
    }

    private static String text(Object raw) {
        return raw.toString().trim();
    }

    /** Numbers are true unless zero; text as true/false, 1/0, yes/no, and t/f or Y/N in their dialects. */
    private Boolean toBoolean(Object raw) throws ValueFailure {
        if (raw instanceof Boolean) {
            return (Boolean) raw;
        }
        if (raw instanceof Number) {
            // Any non-zero number is true; for example, 0.5 is true and 0.0 is false.
            return ((Number) raw).doubleValue() != 0;
        }
        String s = text(raw).toLowerCase();
        // "y"/"n" are accepted only for the two ORACLE constants and "t"/"f" only for POSTGRESQL;
        // everywhere else they fail.
        boolean oracle = dialect == SqlFormat.ORACLE || dialect == SqlFormat.ORACLE_12C;
        if (s.equals("true") || s.equals("1") || s.equals("yes") || (oracle && s.equals("y")) || (dialect == SqlFormat.POSTGRESQL && s.equals("t"))) {
            return true;
        }
        if (s.equals("false") || s.equals("0") || s.equals("no") || (oracle && s.equals("n")) || (dialect == SqlFormat.POSTGRESQL && s.equals("f"))) {
            return false;
        }
        throw new ValueFailure("Value '" + raw + "' is not a boolean");
    }

    private static Date toDate(Object raw) throws ValueFailure {
        if (raw instanceof Date) {
            // Returns a new Date with the same time; a number is read as epoch milliseconds.
            return new Date(((Date) raw).getTime());
        }
        if (raw instanceof Number) {
            return new Date(((Number) raw).longValue());
        }
        try {
            // Needs ISO-8601 instant text with a zone designator such as a trailing Z; a local
            // date-time without a zone fails.
            return Date.from(java.time.Instant.parse(text(raw)));
        } catch (java.time.format.DateTimeParseException e) {
            throw new ValueFailure("Value '" + raw + "' is not a date");
        }
    }

    /** The fields of one fetched row by name. */
    public static final class Fields {
        /**
         * Keeps the order in which fetch added the fields.
         */
        private final Map<String, DocumentValue> values = new LinkedHashMap<>();

        public DocumentValue getValue(String name) {
            return values.get(name);
        }
    }
}
