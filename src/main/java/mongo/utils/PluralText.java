package mongo.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;

/**
 * Text helpers: plural forms, counts, sizes, abbreviations and line handling.
 */
public final class PluralText {
    /**
     * Always \n, whatever the platform, so normalized texts compare equal everywhere.
     */
    public static final String LINE_SEPARATOR = "\n";

    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private PluralText() {
    }

    /**
     * The word as it is when singular is true, else its plural: "Collection" / "Collections".
     */
    public static String pluralize(String word, boolean singular) {
        if (singular) {
            return word;
        }
        // A consonant before a final y: "Query" gives "Queries", while "Key" gives "Keys". A lone
        // "y" does not match.
        if (word.matches(".*[^aeiouAEIOU]y")) {
            return word.substring(0, word.length() - 1) + "ies";
        }
        // Endings in s, x, ch or sh take "es": "Index" gives "Indexes". Matching is
        // case-sensitive.
        return word.matches(".*(s|x|ch|sh)") ? word + "es" : word + "s";
    }

    public static String pluralize(String word, int count) {
        // Only exactly 1 is singular; 0 and negative counts take the plural.
        return pluralize(word, count == 1);
    }

    /**
     * The count followed by the word in the matching form: "1 task", "3 tasks".
     */
    public static String pluralize(int count, String word) {
        return count + " " + pluralize(word, count);
    }

    public static String format(int count, String word) {
        return pluralize(count, word);
    }

    public static String count(int count, String word) {
        return pluralize(count, word);
    }

    /**
     * A number with grouping separators, e.g. 1234567 gives "1,234,567".
     */
    public static String format(long value) {
        // Grouping follows the default locale, so the separator is not always a comma.
        return NumberFormat.getIntegerInstance().format(value);
    }

    /**
     * A template text with its line ends made uniform.
     */
    public static String format(String text) {
        // \r\n is replaced before a lone \r; in the other order each \r\n would become two line
        // ends. Null gives "".
        return Objects.toString(text, "").replace("\r\n", LINE_SEPARATOR).replace("\r", LINE_SEPARATOR);
    }

    /**
     * A byte count in the largest unit that keeps it at 1 or above, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(Number bytes) {
        // Null gives an empty text rather than throwing.
        if (bytes == null) {
            return "";
        }
        double value = bytes.doubleValue();
        int unit = 0;
        // Stops at PB, so larger values stay in PB. Math.abs scales negative sizes the same way.
        while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes are shown whole. Other units are formatted with two decimals and then trailing
        // zeros are stripped: 1536 gives "1.50 KB", then "1.5 KB"; 2048 gives "2 KB". Locale.ROOT
        // keeps the point as the decimal mark.
        return unit == 0 ? bytes.longValue() + " B" : String.format(Locale.ROOT, "%.2f %s", value, SIZE_UNITS[unit]).replaceAll("\\.?0+ ", " ");
    }

    public static String abbreviate(String text, int maxCharacters) {
        return abbreviate(text, maxCharacters, "...");
    }

    /**
     * Cuts the text to maxCharacters, ending it with the marker when there is room for one.
     */
    public static String abbreviate(String text, int maxCharacters, String marker) {
        if (text == null || text.length() <= maxCharacters) {
            return text;
        }
        // With no room for the marker the text is cut bare; a negative limit gives "".
        if (maxCharacters <= marker.length()) {
            return text.substring(0, Math.max(0, maxCharacters));
        }
        // The result is maxCharacters long including the marker: "abcdefgh" with 6 gives "abc...".
        // The check above keeps the limit above the marker length, which this call requires.
        return StringUtils.abbreviate(text, marker, maxCharacters);
    }

    public static String truncate(String text, int maxCharacters) {
        // Cuts without a marker; a negative limit throws.
        return StringUtils.truncate(text, maxCharacters);
    }

    /**
     * The text on one line with runs of white space collapsed, abbreviated to 100 characters.
     */
    public static String summarize(String text) {
        // Null counts as empty text.
        return abbreviate(StringUtils.normalizeSpace(Objects.toString(text, "")), 100);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String displayText(String text) {
        // Trims the text; null and blank text both give "".
        return StringUtils.defaultString(StringUtils.trimToNull(text));
    }

    public static String toDisplayString(Object value) {
        return Objects.toString(value, "");
    }

    public static boolean isUuid(String text) {
        // Only the hyphenated 8-4-4-4-12 hex form, in either case; braces or missing hyphens do
        // not match.
        return text != null && UUID_PATTERN.matcher(text).matches();
    }

    /**
     * The number the text spells, or null when it spells none.
     */
    public static Number toNumber(String text) {
        String trimmed = StringUtils.trimToEmpty(text);
        // Any form NumberUtils accepts counts, such as "0x1F" or "1e3". The Number type depends on
        // the text.
        return NumberUtils.isCreatable(trimmed) ? NumberUtils.createNumber(trimmed) : null;
    }

    public static int compareText(String left, String right) {
        // Null sorts before any text.
        return StringUtils.compare(left, right);
    }

    /**
     * Compares two JSON texts by their content, so layout and white space make no difference.
     * Text that does not parse is compared with its white space removed.
     */
    public static int compareJson(String left, String right) {
        return normalizeJson(left).compareTo(normalizeJson(right));
    }

    private static String normalizeJson(String json) {
        // Blank text counts as an empty document, so blank text and "{}" compare equal.
        String text = StringUtils.isBlank(json) ? "{}" : json;
        try {
            // Re-serializing removes layout differences only; key order still matters, so
            // {a:1,b:2} and {b:2,a:1} differ.
            return Document.parse(text).toJson();
        } catch (RuntimeException e) {
            // White space inside string values is removed as well.
            return StringUtils.deleteWhitespace(text);
        }
    }

    /**
     * The text with unified line ends and without leading and trailing white space.
     */
    public static String normalize(String text) {
        return format(text).trim();
    }

    public static String trimLine(String line) {
        // Strips trailing white space only; null stays null.
        return StringUtils.stripEnd(line, null);
    }

    public static String joinLines(List<String> lines) {
        return String.join(LINE_SEPARATOR, lines);
    }

    public static void writeText(String path, String text) throws IOException {
        // Replaces an existing file; always UTF-8, whatever the platform.
        Files.writeString(Paths.get(path), text, StandardCharsets.UTF_8);
    }

    /**
     * Writes the text to a new temporary file and returns it.
     */
    public static File createTempFile(String text, String prefix, String suffix) throws IOException {
        // The file is not deleted here; the caller owns it.
        File file = File.createTempFile(prefix, suffix);
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        return file;
    }
}
