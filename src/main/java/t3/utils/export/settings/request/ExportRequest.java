package t3.utils.export.settings.request;

import t3.utils.export.ExportOptions;
import t3.utils.export.settings.formats.types.ExportFormat;

/**
 * What the wizards ask for new export units: their format and, for collection exports, the
 * target; with the default options of new units.
 */
public class ExportRequest extends ExportOptions {

    private final ExportFormat format;
    /**
     * Per the class comment, only collection exports use a target. Other formats may leave it
     * null.
     */
    private final String targetPath;

    /**
     * Every other option keeps the ExportOptions defaults of a new unit.
     */
    public ExportRequest(ExportFormat format, String targetPath) {
        this.format = format;
        this.targetPath = targetPath;
    }

    public ExportFormat getFormat() {
        return format;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
