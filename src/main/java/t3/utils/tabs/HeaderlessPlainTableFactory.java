/*
 * WidgetFactory subclass whose createWidget returns the Table from createTable, which passes the
 * composite and a fixed set of five flags to the inherited createTable.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A table with neither header nor grid lines.
 */
class HeaderlessPlainTableFactory extends WidgetFactory {

    public Table createTable(Composite composite) {
        return createTable(composite, false, false, true, false, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
