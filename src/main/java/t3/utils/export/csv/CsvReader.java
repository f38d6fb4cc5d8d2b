package t3.utils.export.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.math3.util.Pair;

import t3.utils.document.Document;
import t3.utils.document.DocumentValue;
import t3.utils.export.ColumnType;
import t3.utils.export.ImportSource;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Reads the rows of a CSV source and turns them into documents as the import options say. After
 * a parse error the reader can be recovered, and then reads every line as one column.
 */
public class CsvReader {

    private final ImportSource source;
    private final CsvOptions options;
    private CSVParser parser;
    private Iterator<CSVRecord> records;
    private List<String> headerNames;
    private boolean recovered;
    private String parseError;

    public CsvReader(ImportSource source, CsvOptions options) throws IOException {
        this.source = source;
        this.options = options;
        reopen();
    }

    public CsvOptions getOptions() {
        return options;
    }

    /** Starts reading again from the first data row, with the current options. */
    public void reopen() throws IOException {
        close();
        BufferedReader reader = new BufferedReader(source.openReader());
        for (int i = 0; i < options.skipLines; i++) {
            reader.readLine();
        }
        CSVFormat format = recovered ? CSVFormat.newFormat('\u0000') : CSVFormat.newFormat(options.delimiter).withQuote(options.textQualifier);
        parser = format.withIgnoreSurroundingSpaces(false).parse(reader);
        records = parser.iterator();
        headerNames = new ArrayList<>();
        try {
            if (!options.noHeader && records.hasNext()) {
                records.next().forEach(headerNames::add);
            }
        } catch (java.io.UncheckedIOException e) {
            throw e.getCause();
        }
    }

    public void rewind() throws IOException {
        reopen();
    }

    public List<List<String>> readRows(int max) {
        List<List<String>> rows = new ArrayList<>();
        while (rows.size() < max && records.hasNext()) {
            List<String> row = new ArrayList<>();
            records.next().forEach(row::add);
            if (options.noHeader) {
                for (int i = headerNames.size(); i < row.size(); i++) {
                    headerNames.add("Field_" + i);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Reads up to count rows and returns the fields of about sample documents built from rows
     * spread evenly over them.
     */
    public List<List<DocumentValue>> readSample(int count, int sample) {
        List<List<String>> rows = readRows(count);
        List<List<DocumentValue>> result = new ArrayList<>();
        double step = Math.max(1d, (double) rows.size() / sample);
        for (double i = 0; i < rows.size() && result.size() < sample; i += step) {
            result.add(toDocument(rows.get((int) i)).getChildren());
        }
        return result;
    }

    /** The header row's names, or generated names when the file has no header. */
    public List<String> getHeaderNames() {
        return headerNames;
    }

    public boolean hasParseError() {
        return parseError != null;
    }

    public String getParseErrorMessage() {
        return parseError;
    }

    public void recordError(RuntimeException e) {
        parseError = e.getMessage();
    }

    /** Switches to one column per line and reads again from the start. */
    public void recover() {
        recovered = true;
        try {
            reopen();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        if (parser != null) {
            try {
                parser.close();
            } catch (IOException e) {
                // nothing left to read from
            }
            parser = null;
        }
    }

    /** Reads the next row as a document, or returns null at the end. */
    public Document next() {
        List<List<String>> rows = readRows(1);
        return rows.isEmpty() ? null : toDocument(rows.get(0));
    }

    /** Builds the document of one row: names, types, empty fields, trimming and structure. */
    public Document toDocument(List<String> row) {
        org.bson.Document bson = new org.bson.Document();
        for (int i = 0; i < row.size(); i++) {
            if (options.ignoredColumns != null && i < options.ignoredColumns.length && Boolean.TRUE.equals(options.ignoredColumns[i])) {
                continue;
            }
            String name = fieldName(i);
            if (name == null || name.isEmpty()) {
                continue;
            }
            String text = trim(row.get(i));
            Object value;
            if (text.isEmpty()) {
                if (options.emptyFieldMode == CsvOptions.EmptyFieldMode.EXCLUDE) {
                    continue;
                }
                value = options.emptyFieldMode == CsvOptions.EmptyFieldMode.MAKE_NULL ? null : "";
            } else {
                ColumnType type = options.columnTypes != null && i < options.columnTypes.length ? options.columnTypes[i] : ColumnType.STRING;
                Pair<Class<?>, Object> parsed = ColumnTypes.parseValue(type, text);
                value = parsed.getSecond() instanceof String && options.unescapeControlChars ? unescape((String) parsed.getSecond()) : parsed.getSecond();
            }
            put(bson, options.noStructure ? name.replace('.', '_') : name, value);
        }
        return Document.fromBson(bson);
    }

    private String fieldName(int i) {
        if (options.fieldNames != null && i < options.fieldNames.size()
                && (options.overwriteFlags == null || i >= options.overwriteFlags.length || Boolean.TRUE.equals(options.overwriteFlags[i]))) {
            return options.fieldNames.get(i);
        }
        return i < headerNames.size() ? headerNames.get(i) : "Field_" + i;
    }

    private String trim(String text) {
        String result = text;
        if (options.trimLeading) {
            result = result.replaceAll("^\\s+", "");
        }
        if (options.trimTrailing) {
            result = result.replaceAll("\\s+$", "");
        }
        return result;
    }

    private String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Puts the value under a dotted name: parts make embedded documents, numeric parts arrays. */
    @SuppressWarnings("unchecked")
    private void put(org.bson.Document doc, String name, Object value) {
        String[] parts = name.split("\\.");
        Object current = doc;
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            boolean nextIsIndex = !last && !options.noArrays && parts[i + 1].matches("\\d+");
            Object child = last ? value : nextIsIndex ? new ArrayList<>() : new org.bson.Document();
            if (current instanceof List) {
                List<Object> list = (List<Object>) current;
                int index = Integer.parseInt(parts[i]);
                while (list.size() <= index) {
                    list.add(null);
                }
                if (last || list.get(index) == null) {
                    list.set(index, child);
                }
                current = list.get(index);
            } else {
                org.bson.Document d = (org.bson.Document) current;
                if (last || !(d.get(parts[i]) instanceof org.bson.Document || d.get(parts[i]) instanceof List)) {
                    d.put(parts[i], child);
                }
                current = d.get(parts[i]);
            }
        }
    }
}
