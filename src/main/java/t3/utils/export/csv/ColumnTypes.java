package t3.utils.export.csv;

import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.export.ColumnType;

/**
 * Parses CSV text into typed values and guesses the type of a column from its values.
 */
public final class ColumnTypes {

    /**
     * Tried in order by parseDateStrictly, and the first pattern that matches the whole text wins.
     * Strict parsing refuses rolled-over fields such as a 13th month. Offset forms come before the
     * plain ones.
     */
    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

    /** Types tried when guessing, narrowest first. */
    private static final ColumnType[] INFERENCE_ORDER = { ColumnType.INT32, ColumnType.INT64, ColumnType.DOUBLE,
            ColumnType.BOOLEAN, ColumnType.OBJECT_ID, ColumnType.DATE };

    private ColumnTypes() {
    }

    /**
     * Parses the text as the type. The pair holds the Java type reached and the value: text that
     * does not parse stays a String.
     */
    public static Pair<Class<?>, Object> parseValue(ColumnType type, String text) {
        // Text that fails to parse as the type becomes the original untrimmed String, so a caller
        // never sees an exception.
        try {
            Object value = parse(type, text);
            return new Pair<>(type.type, value);
        } catch (RuntimeException | ParseException e) {
            return new Pair<>(String.class, text);
        }
    }

    private static Object parse(ColumnType type, String text) throws ParseException {
        switch (type) {
            case INT32:
                // Surrounding spaces are dropped, so " 12 " parses as 12. This applies to every
                // typed case.
                return Integer.valueOf(text.trim());
            case INT64:
                return Long.valueOf(text.trim());
            case DOUBLE:
                // Double.valueOf also accepts "NaN", "Infinity" and "1e3".
                return Double.valueOf(text.trim());
            case DECIMAL128:
                return Decimal128.parse(text.trim());
            case BOOLEAN:
                String b = text.trim().toLowerCase();
                // Boolean.valueOf alone would turn any other text into false, so only true or
                // false, in any case, is accepted.
                if (!b.equals("true") && !b.equals("false")) {
                    throw new IllegalArgumentException(text);
                }
                return Boolean.valueOf(b);
            case DATE:
                return DateUtils.parseDateStrictly(text.trim(), DATE_PATTERNS);
            case OBJECT_ID:
                return new ObjectId(text.trim());
            default:
                // STRING and any other type keep the text untrimmed.
                return text;
        }
    }

    /** The narrowest type that every non-empty value parses as; String when none fits. */
    public static ColumnType inferType(String[] values) {
        // The first type that every value satisfies wins. So "5" infers INT32, "3000000000" infers
        // INT64 and "1.5" infers DOUBLE. DECIMAL128 is never inferred.
        for (ColumnType type : INFERENCE_ORDER) {
            boolean any = false;
            boolean all = true;
            for (String v : values) {
                // Null and empty values neither count nor fail. A column with nothing but empty
                // values falls through to STRING.
                if (v == null || v.isEmpty()) {
                    continue;
                }
                any = true;
                // A failed parse reports String.class, so a class mismatch means this value does
                // not fit the type.
                if (!type.type.equals(parseValue(type, v).getFirst())) {
                    all = false;
                    break;
                }
            }
            if (any && all) {
                return type;
            }
        }
        return ColumnType.STRING;
    }

    /**
     * Whether dotted field names describe one consistent document: no empty part, no name used
     * both as a value and as an embedded document, and no name twice.
     */
    public static boolean isJsonNames(List<String> names) {
        Set<String> leaves = new HashSet<>();
        Set<String> parents = new HashSet<>();
        for (String name : names) {
            // The -1 keeps trailing empty parts, so "a." and "a..b" fail on their empty part, and
            // so does an empty name.
            String[] parts = name.split("\\.", -1);
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].isEmpty()) {
                    return false;
                }
                prefix.append(i == 0 ? "" : ".").append(parts[i]);
                String p = prefix.toString();
                // Inner prefixes become parents. "a" followed by "a.b" fails here because "a" is
                // already a leaf.
                if (i < parts.length - 1) {
                    if (leaves.contains(p)) {
                        return false;
                    }
                    parents.add(p);
                } else if (parents.contains(p) || !leaves.add(p)) {
                    return false;
                }
            }
        }
        return true;
    }
}
