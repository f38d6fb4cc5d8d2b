package t3.utils.importexport;

import t3.dump.DumpRuntime;
import t3.utils.connman.session.ConnectionContext;
import t3.utils.export.ExportOptions;
import t3.utils.importexport.tasks.ImportState;

/**
 * The settings an import or export runs with: connection settings, where the MongoDB tools are,
 * and the folder relative export paths are taken against.
 */
public class ExportContext {

    private final ConnectionContext executorConfig;
    private final DumpRuntime toolSettings;
    private final ImportState formatSettings;

    /**
     * Everything is fixed at construction, so later changes to the options do not reach this
     * context.
     */
    public ExportContext(ExportOptions options) {
        // Only the cursor timeout setting of the options is carried into the connection settings.
        this.executorConfig = new ConnectionContext(options.disableCursorTimeout);
        this.toolSettings = DumpRuntime.fromSettings();
        // The default path becomes the base folder that relative export paths resolve against.
        this.formatSettings = new ImportState(options.getDefaultPath());
    }

    public ConnectionContext getExecutorConfig() {
        return executorConfig;
    }

    public DumpRuntime getToolSettings() {
        return toolSettings;
    }

    public ImportState getFormatSettings() {
        return formatSettings;
    }
}
