package t3.utils.export.wizard.pages;

import java.util.List;

import t3.utils.export.gui.wizard.DropUnitWizard;
import t3.utils.export.source.ExportSource;

/** The export wizard for sources chosen beforehand (the tree selection): format and target only. */
public class SourceExportModel extends DropUnitWizard {

    public SourceExportModel(List<ExportSource> sources) {
        // The chosen sources go straight to the wizard base class.
        super(sources);
    }
}
