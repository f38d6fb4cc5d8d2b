/*
 * Produces tables with a visible header and multiple selection but no grid lines, check boxes or
 * requested full-row selection, through WidgetFactory.createTable.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class PlainTableFactory extends WidgetFactory {
    public Table createTable(Composite composite) {
        return WidgetFactory.createTable(composite, true, false, true, false, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
