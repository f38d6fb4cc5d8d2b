package t3.utils.export.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import t3.utils.export.ExportOptions;
import t3.utils.export.settings.request.ExportRequest;
import t3.utils.export.source.ExportSource;

/**
 * The export wizard of a collection tab: it exports the collection, the query, the selected
 * documents (when there are) and the shown result (when there is one), in the format chosen.
 */
public class ExportWizardModel extends DropUnitWizard {

    private final List<ExportSource> sources;

    public ExportWizardModel(ExportOptions options) {
        this(sourcesOf(options));
    }

    private ExportWizardModel(List<ExportSource> sources) {
        super(sources);
        this.sources = sources;
        setWindowTitle("Export");
    }

    private static List<ExportSource> sourcesOf(ExportOptions options) {
        List<ExportSource> sources = new ArrayList<>();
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

    /** The sources to export, one export unit each. */
    public List<ExportSource> getExportTasks() {
        return sources;
    }

    /** The format chosen in the wizard. */
    public ExportRequest getExportSettings() {
        return getOptions();
    }
}
