/*
 * Describes a JSON file export with three settings: the output flavour, whether the documents form
 * a single array, and whether commas separate documents. createFormatter copies these into fresh
 * JsonOptions for a JsonFormatter. toMap saves them beside the base fields, and restoreFromMap
 * reads the same keys back. Only the flavour's display string appears in the summary document.
 */
package t3.utils.export.unit;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.OutputFormat;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.tasks.executors.formatters.Formatter;
import t3.utils.importexport.tasks.executors.formatters.JsonFormatter;

public class JsonExportUnit extends FormattedExportUnit {

    /**
     * These defaults apply only to units from the no-argument constructor: shell-style output, no
     * array wrapper, and no separating commas.
     */
    private OutputFormat jsonFormat = OutputFormat.JSON_MONGO_SHELL;
    private boolean exportAsArray = false;
    private boolean commasBetweenDocuments = false;

    public JsonExportUnit() {
        super(ExportFormat.JSON);
    }


    /**
     * Used by restoreFromMap, and sets every option at once.
     */
    public JsonExportUnit(ExportSource exportSource, ExportTargetSpec target, OutputFormat jsonFormat, boolean exportAsArray, boolean commasBetweenDocuments) {
        super(exportSource, target, ExportFormat.JSON);
        this.jsonFormat = jsonFormat;
        this.exportAsArray = exportAsArray;
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    public OutputFormat getJsonFormat() {
        return jsonFormat;
    }

    public void setJsonFormat(OutputFormat jsonFormat) {
        this.jsonFormat = jsonFormat;
    }

    public boolean isExportAsArray() {
        return exportAsArray;
    }

    public void setExportAsArray(boolean exportAsArray) {
        this.exportAsArray = exportAsArray;
    }

    public boolean isCommasBetweenDocuments() {
        return commasBetweenDocuments;
    }

    public void setCommasBetweenDocuments(boolean commasBetweenDocuments) {
        this.commasBetweenDocuments = commasBetweenDocuments;
    }

    @Override
    public Formatter createFormatter() {
        // A new options object is made on each call, so changes made through the setters reach
        // only formatters built later.
        JsonOptions options = new JsonOptions(jsonFormat);
        options.exportAsArray = exportAsArray;
        options.commasBetweenDocuments = commasBetweenDocuments;
        return new JsonFormatter(options);
    }


    @Override
    public String getFileExtension() {
        return ".json";
    }

    @Override
    public Document getUnitSpecificDetails() {
        Document document = new Document();
        // Uses the human-readable label, not the enum name that toMap stores.
        document.append("jsonFormat", jsonFormat.userFriendlyString);

        return document;
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();

        // Stored by name so that valueOf can restore it.
        m.put("jsonFormat", jsonFormat.name());
        m.put("exportAsArray", exportAsArray);
        m.put("commasBetweenDocuments", commasBetweenDocuments);

        return m;
    }

    public static JsonExportUnit restoreFromMap(ExportSource exportSource, ExportTargetSpec target, Map m) {
        // The flavour is read by enum name; both flags must be present as Booleans, because
        // casting a missing value to boolean throws a NullPointerException.
        OutputFormat jsonFormat = OutputFormat.valueOf((String) m.get("jsonFormat"));
        boolean exportAsArray = (boolean) m.get("exportAsArray");
        boolean commasBetweenDocuments = (boolean) m.get("commasBetweenDocuments");

        return new JsonExportUnit(exportSource, target, jsonFormat, exportAsArray, commasBetweenDocuments);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        JsonExportUnit that = (JsonExportUnit) o;
        // All three settings take part, on top of the base check of source, target and format.
        return exportAsArray == that.exportAsArray && commasBetweenDocuments == that.commasBetweenDocuments && jsonFormat == that.jsonFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), jsonFormat, exportAsArray, commasBetweenDocuments);
    }

}
