/*
 * Serialises each document with JSON settings chosen once in the constructor and adds array
 * brackets or separating commas around the documents. The first flag, reset by start, keeps a
 * separator from appearing before the first document.
 */
package t3.utils.importexport.tasks.executors.formatters;

import java.io.IOException;
import java.io.Writer;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.document.Document;
import t3.utils.export.OutputFormat;
import t3.utils.export.formatoptions.JsonOptions;

/**
 * Writes documents as JSON: in shell syntax, indented, or in mongoexport's relaxed extended JSON,
 * one per line; optionally as one array or with commas between documents.
 */
public class JsonFormatter implements Formatter {

    private final JsonOptions options;
    private final JsonWriterSettings settings;
    private boolean first = true;

    public JsonFormatter(JsonOptions options) {
        this.options = options;
        // The mongoexport format gives compact relaxed extended JSON, and every other format gives
        // indented shell syntax.
        this.settings = options.format == OutputFormat.JSON_MONGOEXPORT
                ? JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build()
                : JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();
    }

    @Override
    public void start(Writer out) throws IOException {
        first = true;
        if (options.exportAsArray) {
            out.write("[\n");
        }
    }

    @Override
    public void write(Writer out, Document document) throws IOException {
        if (!first && (options.exportAsArray || options.commasBetweenDocuments)) {
            out.write(",\n");
        }
        out.write(document.toBson().toJson(settings));
        // In array mode the line break comes from the next separator or from end, so two documents
        // A and B become "[\n" A ",\n" B "\n]\n".
        if (!options.exportAsArray) {
            out.write("\n");
        }
        first = false;
    }

    @Override
    public void end(Writer out) throws IOException {
        if (options.exportAsArray) {
            out.write("\n]\n");
        }
    }
}
