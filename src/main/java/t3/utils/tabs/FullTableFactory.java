/*
 * Produces tables with header and grid lines shown and multiple selection, without check boxes or
 * requested full-row selection, through WidgetFactory.createTable.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class FullTableFactory extends WidgetFactory {
    public Table createTable(Composite composite) {
        return WidgetFactory.createTable(composite, true, true, true, false, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
