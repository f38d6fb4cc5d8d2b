/*
 * Shared base for exports written to a file through a formatter. createExecutor resolves the
 * output path, opens an ExportWriter with the subclass's formatter, and wraps it in a
 * MaskingLogProcessor that carries the masking mapping's field nodes.
 */
package t3.utils.export.unit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingLogProcessor;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.importexport.tasks.ImportState;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.tasks.executors.ExportWriter;
import t3.utils.importexport.tasks.executors.formatters.Formatter;

abstract public class FormattedExportUnit extends ExportUnit {


    public FormattedExportUnit(ExportFormat format) {
        super(format);
    }

    public FormattedExportUnit(ExportSource source, ExportTargetSpec target, ExportFormat format) {
        super(source, target, format);
    }

    /**
     * Final, so subclasses vary only the formatter; the target passed in, not the unit's own,
     * supplies the path, which is resolved against the import state.
     */
    final public DocumentSink createExecutor(ExportTargetSpec target, ImportState importState) {

        Path path = target.getPath();
        Path resolvedPath = importState.resolveRelative(path);

        ExportWriter writer = new ExportWriter(createFormatter(), resolvedPath);

        // Stays empty when no masking mapping exists.
        List fieldNodes = new ArrayList();
        if (maskingUnit != null && maskingUnit.getMapping() != null) {
            fieldNodes = maskingUnit.getMapping().getUnits();
        }

        return new MaskingLogProcessor(writer, fieldNodes, null);

    }

    abstract protected Formatter createFormatter();

}
