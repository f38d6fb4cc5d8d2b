/*
 * Turns documents into CSV rows through a Commons CSV printer, one column per field path. start
 * fixes the columns from the selected fields, or write fixes them from the first document's
 * top-level keys. The header row is printed once, at that moment, when headers are enabled. Each
 * cell comes from lookup, which walks dotted paths through nested documents and arrays, and from
 * text, which turns nested values into JSON.
 */
package t3.utils.importexport.tasks.executors.formatters;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVPrinter;
import org.bson.json.JsonWriterSettings;

import t3.utils.document.Document;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV rows of the selected fields, given as dotted paths; without a
 * selection the fields of the first document are used.
 */
public class CsvFormatter implements Formatter {

    private final CsvOptions options;
    private List<String> fields;
    private CSVPrinter printer;

    public CsvFormatter(CsvOptions options) {
        this.options = options;
    }

    @Override
    public void start(Writer out) throws IOException {
        printer = new CSVPrinter(out, options.toExportFormat());
        // An empty selection counts as none and defers the columns to the first document.
        fields = options.selectedFields == null || options.selectedFields.isEmpty() ? null : new ArrayList<>(options.selectedFields);
        if (fields != null && options.addColumnHeaders) {
            printer.printRecord(fields);
        }
    }

    @Override
    public void write(Writer out, Document document) throws IOException {
        org.bson.Document bson = document.toBson();
        if (fields == null) {
            // Later documents keep these columns: keys they add are dropped and keys they lack
            // give null cells.
            fields = new ArrayList<>(bson.keySet());
            if (options.addColumnHeaders) {
                printer.printRecord(fields);
            }
        }
        List<Object> row = new ArrayList<>();
        for (String field : fields) {
            row.add(text(lookup(bson, field)));
        }
        printer.printRecord(row);
    }

    @Override
    public void end(Writer out) throws IOException {
        printer.flush();
    }

    /** The value at a dotted path; numeric parts index arrays. */
    static Object lookup(Object value, String path) {
        Object current = value;
        // For example "tags.1.name" on {tags: [{name: a}, {name: b}]} takes list element 1 and
        // yields "b". A missing key gives null, and so does a non-numeric part or out-of-range
        // index on a list, or any part applied to a scalar.
        for (String part : path.split("\\.")) {
            if (current instanceof Map) {
                current = ((Map<?, ?>) current).get(part);
            } else if (current instanceof List && part.matches("\\d+") && Integer.parseInt(part) < ((List<?>) current).size()) {
                current = ((List<?>) current).get(Integer.parseInt(part));
            } else {
                return null;
            }
        }
        return current;
    }

    private static Object text(Object value) {
        if (value instanceof org.bson.Document) {
            return ((org.bson.Document) value).toJson(JsonWriterSettings.builder().build());
        }
        if (value instanceof List) {
            // A list is wrapped in a one-field document to get JSON and the wrapper is then
            // stripped: [1, 2] becomes {"v": [1, 2]} and then [1, 2].
            return new org.bson.Document("v", value).toJson().replaceFirst("^\\{\"v\": ", "").replaceFirst("}$", "");
        }
        return value;
    }
}
