package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A table with header and grid lines and single selection.
 */
class SingleTableFactory extends WidgetFactory {

    public Table createTable(Composite composite) {
        // The flags go unchanged to WidgetFactory.createTable, and each call makes a new table.
        return createTable(composite, true, true, false, false, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
