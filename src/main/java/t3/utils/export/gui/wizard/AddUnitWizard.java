/*
 * Collects sources on the first page and a format on the second, then keeps both on finish for the
 * caller to read.
 */
package t3.utils.export.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;

import t3.utils.export.settings.request.ExportRequest;
import t3.utils.export.source.ExportSource;

/**
 * Wizard for new export units: the source, then the format.
 */
public class AddUnitWizard extends Wizard {

    private final SourcePage sourcePage = new SourcePage();
    /**
     * The format page calls this supplier each time it checks a format, so its choices follow
     * later edits on the source page.
     */
    private final FormatPage formatPage = new FormatPage(sourcePage::getSources);
    private List<ExportSource> sources = new ArrayList<>();
    private ExportRequest options;

    public AddUnitWizard() {
        setWindowTitle("Add export unit");
    }

    @Override
    public void addPages() {
        addPage(sourcePage);
        addPage(formatPage);
    }

    @Override
    public boolean performFinish() {
        sources = sourcePage.getSources();
        options = new ExportRequest(formatPage.getFormat(), null);
        // With no sources, finishing fails and the wizard stays open.
        return !sources.isEmpty();
    }

    public List<ExportSource> getSources() {
        return sources;
    }

    public ExportRequest getOptions() {
        return options;
    }
}
