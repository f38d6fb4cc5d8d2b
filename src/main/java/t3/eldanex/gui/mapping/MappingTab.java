package t3.eldanex.gui.mapping;

import org.eclipse.swt.widgets.Composite;

import t3.utils.dataset.ImportUnit;

/**
 * The mapping editor of one import unit, as a tab of the migration.
 */
final class MappingTab extends MigrationFromSqlUnitTab {
    private final ImportUnit unit;
    private Runnable onClose = () -> { };

    MappingTab(Composite parent, ImportUnit unit, MigrationFromSqlTab owner) {
        super(parent, owner, unit.getTree());
        this.unit = unit;
    }

    ImportUnit getUnit() {
        return unit;
    }

    /** Runs when the mapping changes, so the overview follows (not on dispose: the overview may be gone then). */
    void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    void refreshView() {
        // The edited tree is written back into the unit before the view refreshes and the overview
        // is notified.
        unit.setTree(dataTree);
        super.refreshView();
        onClose.run();
    }

    @Override
    void mappingChanged() {
        super.mappingChanged();
        onClose.run();
    }

    /** The source connection opened or closed: the editor or its placeholder is shown. */
    void onDisconnected() {
        // Reopens the mappings, then refreshes, which also notifies the overview.
        openMappings();
        refreshView();
    }
}
