package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A table with grid lines and multi-selection but no header.
 */
class HeaderlessTableFactory extends WidgetFactory {

    public Table createTable(Composite composite) {
        // These differ from HeaderlessPlainTableFactory's flags only in the second. Each call
        // makes a new table.
        return createTable(composite, false, true, true, false, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
