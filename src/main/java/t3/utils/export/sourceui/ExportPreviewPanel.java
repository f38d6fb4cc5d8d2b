package t3.utils.export.sourceui;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ExportOptions;
import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.unit.ExportUnit;

/**
 * The target section of an export unit page: where the unit writes, kept in step with the unit
 * and the export's default folder and file name.
 */
class ExportPreviewPanel extends Composite {

    private final ExportTargetPanel targetPanel;
    private ExportUnit unit;

    ExportPreviewPanel(Composite parent, int style, ExportUnit unit, ExportOptions options, Runnable onChanged, String exportName,
                       Function canUseClipboard, boolean fileExportEnabled) {
        super(parent, style);
        this.unit = unit;
        setLayout(new GridLayout(1, false));
        // Fills the parent's width but keeps its natural height, anchored at the top.
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        targetPanel = new ExportTargetPanel(this, SWT.NONE, unit, options, onChanged, exportName, canUseClipboard, fileExportEnabled);
    }

    /**
     * The argument is a folder and becomes the target panel's default folder.
     */
    public void setFileName(String folder) {
        targetPanel.setDefaultFolder(folder);
    }

    /**
     * The argument becomes the target panel's default file name.
     */
    public void setFileExtension(String fileName) {
        targetPanel.setDefaultFileName(fileName);
    }

    /** Builds the target of the unit again, as for a unit just replaced. */
    public void setExportUnit(ExportUnit unit) {
        this.unit = unit;
        reload();
    }

    public void setUnit(ExportUnit unit) {
        // Same as setExportUnit: it stores the unit and reloads.
        setExportUnit(unit);
    }

    /** Shows the unit's target again, or its default target when it has none. */
    public void reload() {
        // A unit with no target, or in COLLECTION format, leaves the panel as it is.
        if (unit.getTarget() != null && unit.getFormat() != ExportFormat.COLLECTION) {
            targetPanel.updateTarget(unit);
        }
    }

    /** Shows the path of the unit's file target. */
    public void refreshPreview() {
        if (unit.getTarget() != null && unit.getTarget().isFile()) {
            targetPanel.setPathFromOutput();
        }
    }

    /** Follows a change of the unit between one file and a folder of files. */
    public void refreshOptions() {
        targetPanel.updateClipboardEnabled();
    }

    public void refreshControls() {
        // Only a target that is not a collection has a path suffix to fix, and a missing target is
        // skipped.
        if (unit.getTarget() != null && !unit.getTarget().isCollection()) {
            targetPanel.fixPathSuffix();
        }
    }

    public void refreshSettings() {
        targetPanel.revalidatePath();
    }
}
