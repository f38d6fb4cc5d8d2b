/*
 * Writes one info log line per export unit, with its description and the title of its format;
 * nothing else is done with the units.
 */
package t3.tasks;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.export.unit.ExportUnit;

/**
 * Records the export units that a run submits.
 */
public final class ExportJobs {

    private ExportJobs() {
    }

    public static void submit(Shell shell, List<ExportUnit> units) {
        for (ExportUnit unit : units) {
            Logger.info("Export submitted: {0} ({1})", unit.getDescription(), unit.getFormat().getDescriptionTitle());
        }
    }
}
