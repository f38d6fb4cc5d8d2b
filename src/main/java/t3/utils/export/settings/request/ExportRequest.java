package t3.utils.export.settings.request;

import t3.utils.export.settings.formats.types.ExportFormat;

/**
 * What the add-unit wizard asks for: the format of the new units and, for collection exports,
 * the target.
 */
public class ExportRequest {

    private final ExportFormat format;
    private final String targetPath;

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
