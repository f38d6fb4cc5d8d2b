/*
 * Holds CSV settings as public mutable fields, the first group for writing exported files and the
 * second for reading imported ones. toMap flattens every field into a map of strings, booleans,
 * integers and lists, and fromMap rebuilds an object from such a map, filling defaults for missing
 * keys. toExportFormat turns the export fields into a commons-csv format. Equality and hashing use
 * the string form of toMap, so two instances are equal when every saved setting matches.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;

import t3.utils.export.ColumnType;

/**
 * Options of CSV files: how an exported file is written and how an imported file is read and
 * turned into documents.
 */
public class CsvOptions {

    /** What an empty imported field becomes. */
    public enum EmptyFieldMode { MAKE_NULL, MAKE_EMPTY_STRING, EXCLUDE }

    // export
    public String preset = CSVFormat.Predefined.Excel.name();
    public char delimiter = ',';
    /**
     * A null quote char is allowed; it is saved as null and gives an export format with no quote
     * character.
     */
    public Character quoteChar = '"';
    public boolean unixLineSeparator = true;
    public boolean escapeControlChars;
    public boolean nullFieldsEmpty;
    public boolean addColumnHeaders = true;
    public List<String> selectedFields;

    // import
    public char textQualifier = '"';
    public int skipLines;
    public boolean noHeader;
    public List<String> headerNames;
    public List<String> fieldNames;
    /**
     * The per-column arrays are indexed by CSV column; they are saved as lists, and a null array
     * stays null.
     */
    public Boolean[] overwriteFlags;
    public ColumnType[] columnTypes;
    public Boolean[] ignoredColumns;
    public EmptyFieldMode emptyFieldMode = EmptyFieldMode.MAKE_NULL;
    public boolean trimLeading;
    public boolean trimTrailing;
    public boolean unescapeControlChars;
    public boolean noStructure;
    public boolean noArrays;

    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("preset", preset);
        // Characters are saved as one-character strings, and fromMap reads them back with
        // charAt(0).
        m.put("delimiter", String.valueOf(delimiter));
        m.put("quoteChar", quoteChar == null ? null : String.valueOf(quoteChar));
        m.put("unixLineSeparator", unixLineSeparator);
        m.put("escapeControlChars", escapeControlChars);
        m.put("nullFieldsEmpty", nullFieldsEmpty);
        m.put("addColumnHeaders", addColumnHeaders);
        m.put("selectedFields", selectedFields);
        m.put("textQualifier", String.valueOf(textQualifier));
        m.put("skipLines", skipLines);
        m.put("noHeader", noHeader);
        m.put("headerNames", headerNames);
        m.put("fieldNames", fieldNames);
        // Arrays become new lists and enum values become their names, so the map holds only plain
        // values.
        m.put("overwriteFlags", overwriteFlags == null ? null : new ArrayList<>(Arrays.asList(overwriteFlags)));
        m.put("columnTypes", columnTypes == null ? null : Arrays.stream(columnTypes).map(Enum::name).collect(Collectors.toList()));
        m.put("ignoredColumns", ignoredColumns == null ? null : new ArrayList<>(Arrays.asList(ignoredColumns)));
        m.put("emptyFieldMode", emptyFieldMode.name());
        m.put("trimLeading", trimLeading);
        m.put("trimTrailing", trimTrailing);
        m.put("unescapeControlChars", unescapeControlChars);
        m.put("noStructure", noStructure);
        m.put("noArrays", noArrays);
        return m;
    }

    @SuppressWarnings("unchecked")
    public static CsvOptions fromMap(Map<String, Object> m) {
        CsvOptions o = new CsvOptions();
        o.preset = (String) m.getOrDefault("preset", o.preset);
        o.delimiter = ((String) m.getOrDefault("delimiter", ",")).charAt(0);
        // Unlike the other keys, a missing quoteChar means no quote character rather than the
        // default double quote.
        String quote = (String) m.get("quoteChar");
        o.quoteChar = quote == null ? null : quote.charAt(0);
        // Boolean and Integer values are cast directly, so the map must hold those types; a saved
        // "true" string, for example, throws ClassCastException.
        o.unixLineSeparator = (Boolean) m.getOrDefault("unixLineSeparator", true);
        o.escapeControlChars = (Boolean) m.getOrDefault("escapeControlChars", false);
        o.nullFieldsEmpty = (Boolean) m.getOrDefault("nullFieldsEmpty", false);
        o.addColumnHeaders = (Boolean) m.getOrDefault("addColumnHeaders", true);
        // Lists are copied, so the new options do not share them with the map.
        o.selectedFields = copy((List<String>) m.get("selectedFields"));
        o.textQualifier = ((String) m.getOrDefault("textQualifier", "\"")).charAt(0);
        o.skipLines = (Integer) m.getOrDefault("skipLines", 0);
        o.noHeader = (Boolean) m.getOrDefault("noHeader", false);
        o.headerNames = copy((List<String>) m.get("headerNames"));
        o.fieldNames = copy((List<String>) m.get("fieldNames"));
        List<Boolean> flags = (List<Boolean>) m.get("overwriteFlags");
        o.overwriteFlags = flags == null ? null : flags.toArray(new Boolean[0]);
        List<String> types = (List<String>) m.get("columnTypes");
        // Saved type names must match ColumnType constants; an unknown name makes valueOf throw
        // IllegalArgumentException.
        o.columnTypes = types == null ? null : types.stream().map(ColumnType::valueOf).toArray(ColumnType[]::new);
        List<Boolean> ignored = (List<Boolean>) m.get("ignoredColumns");
        o.ignoredColumns = ignored == null ? null : ignored.toArray(new Boolean[0]);
        o.emptyFieldMode = EmptyFieldMode.valueOf((String) m.getOrDefault("emptyFieldMode", EmptyFieldMode.MAKE_NULL.name()));
        o.trimLeading = (Boolean) m.getOrDefault("trimLeading", false);
        o.trimTrailing = (Boolean) m.getOrDefault("trimTrailing", false);
        o.unescapeControlChars = (Boolean) m.getOrDefault("unescapeControlChars", false);
        o.noStructure = (Boolean) m.getOrDefault("noStructure", false);
        o.noArrays = (Boolean) m.getOrDefault("noArrays", false);
        return o;
    }

    private static List<String> copy(List<String> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /** The commons-csv format that writes exported files. */
    public CSVFormat toExportFormat() {
        // The record separator is \n when unixLineSeparator is set and \r\n otherwise. The escape
        // is a backslash only with escapeControlChars, and nulls are written either as an empty
        // field or as the text null.
        return CSVFormat.newFormat(delimiter).withQuote(quoteChar).withRecordSeparator(unixLineSeparator ? "\n" : "\r\n")
                .withEscape(escapeControlChars ? Character.valueOf('\\') : null).withNullString(nullFieldsEmpty ? "" : "null");
    }

    @Override
    public boolean equals(Object o) {
        // Both maps are built by the same code with the same keys, so their string forms list
        // entries in the same order. Arrays were turned into lists, so element values are
        // compared, not array identities.
        return o instanceof CsvOptions && toMap().toString().equals(((CsvOptions) o).toMap().toString());
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal options get equal hash codes.
        return Objects.hash(toMap().toString());
    }
}
