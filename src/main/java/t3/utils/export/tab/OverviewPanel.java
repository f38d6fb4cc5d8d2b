package t3.utils.export.tab;

import org.eclipse.swt.widgets.Composite;

/**
 * The panel around the unit tree of an export tab; units dragged from the connection tree are
 * dropped on it.
 */
class OverviewPanel extends Composite {

    final ExportTab tab;

    OverviewPanel(ExportTab tab, Composite parent, int style) {
        super(parent, style);
        // Only stores the tab; this constructor adds no controls or listeners.
        this.tab = tab;
    }
}
