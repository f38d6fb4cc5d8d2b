/*
 * Produces single-selection tables with header, grid lines and full-row selection requested and no
 * check boxes, built through WidgetFactory.createTable for both creation methods.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class SingleLineTableFactory extends WidgetFactory {
    public Table createTable(Composite composite) {
        return WidgetFactory.createTable(composite, true, true, false, true, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
