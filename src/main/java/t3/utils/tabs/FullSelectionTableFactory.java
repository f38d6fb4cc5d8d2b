/*
 * WidgetFactory subclass whose createWidget returns the Table from createTable, which hands the
 * composite and a fixed set of five flags to the inherited createTable.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A table with header, grid lines and full-row multi-selection.
 */
class FullSelectionTableFactory extends WidgetFactory {

    public Table createTable(Composite composite) {
        return createTable(composite, true, true, true, true, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
