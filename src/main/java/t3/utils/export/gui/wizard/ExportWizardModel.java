package t3.utils.export.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ExportOptions;
import t3.utils.export.settings.request.ExportRequest;
import t3.utils.export.source.ExportSource;

/**
 * The export wizard of a collection tab: it offers the collection, the query, the selected
 * documents (when there are) and the shown result (when there is one), and exports the one chosen
 * in the format chosen.
 */
public class ExportWizardModel extends DropUnitWizard {

    private final List<ExportSource> offered;
    private final List<ExportSource> chosen;

    public ExportWizardModel(ExportOptions options) {
        // The same list is handed to the format page and kept here, so a radio choice changes what
        // the format page checks.
        this(sourcesOf(options), new ArrayList<>());
    }

    private ExportWizardModel(List<ExportSource> offered, List<ExportSource> chosen) {
        super(chosen);
        this.offered = offered;
        this.chosen = chosen;
        // The collection source is preselected. The offered list is never empty, because sourcesOf
        // always adds the collection and query sources.
        chosen.add(offered.get(0));
        setWindowTitle("Export");
    }

    private static List<ExportSource> sourcesOf(ExportOptions options) {
        List<ExportSource> sources = new ArrayList<>();
        // Collection and query are always offered, in this order; selection and result only when
        // they are enabled.
        sources.add(options.collectionSource);
        sources.add(options.querySource);
        if (options.selectionEnabled) {
            sources.add(options.selectionSource);
        }
        if (options.resultEnabled) {
            sources.add(options.resultSource);
        }
        return sources;
    }

    @Override
    public void addPages() {
        addPage(new WizardPage("sources", "Export source", null) {
            @Override
            public void createControl(Composite parent) {
                setDescription("Choose what to export.");
                Composite panel = new Composite(parent, SWT.NONE);
                panel.setLayout(new GridLayout(1, false));
                for (ExportSource source : offered) {
                    Button button = new Button(panel, SWT.RADIO);
                    // A single & would be read by SWT as a mnemonic marker, so it is doubled to
                    // show literally.
                    button.setText((source.getTitle() + ": " + source.getDisplayName()).replace("&", "&&"));
                    button.setSelection(chosen.contains(source));
                    button.addListener(SWT.Selection, e -> {
                        if (button.getSelection()) {
                            // Replaces the single entry instead of adding one, so chosen always
                            // holds exactly one source.
                            chosen.set(0, source);
                        }
                    });
                }
                setControl(panel);
            }
        });
        // The source page comes first, then the inherited format page.
        super.addPages();
    }

    /** Finishes on the format page, which checks the format against the chosen source. */
    @Override
    public boolean canFinish() {
        // super.canFinish also requires every page to be complete, so an unsupported format blocks
        // finishing.
        return getContainer().getCurrentPage() instanceof FormatPage && super.canFinish();
    }

    /** The chosen source to export, as the one unit to make. */
    public List<ExportSource> getExportTasks() {
        return chosen;
    }

    /** The format chosen in the wizard. */
    public ExportRequest getExportSettings() {
        return getOptions();
    }
}
