package t3.utils.export.gui.wizard;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

import t3.utils.export.settings.request.ExportRequest;
import t3.utils.export.source.ExportSource;

/**
 * Wizard for export units of sources already chosen, such as nodes dropped from the connection
 * tree: only the format is asked.
 */
public class DropUnitWizard extends Wizard {

    private final FormatPage formatPage;
    private ExportRequest options;

    public DropUnitWizard(List<ExportSource> sources) {
        // The sources are fixed, so the formats are checked against the nodes that were dropped.
        formatPage = new FormatPage(() -> sources);
        setWindowTitle("Add export units");
    }

    @Override
    public void addPages() {
        addPage(formatPage);
    }

    @Override
    public boolean performFinish() {
        options = new ExportRequest(formatPage.getFormat(), null);
        // Always succeeds; the format page is complete only for a format that suits the sources.
        return true;
    }

    public ExportRequest getOptions() {
        // Null until the wizard finishes.
        return options;
    }
}
