package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A table with header and checkboxes but no grid lines.
 */
class CheckPlainTableFactory extends WidgetFactory {

    /**
     * The flags go unchanged to WidgetFactory.createTable and differ from CheckTableFactory's only
     * in the second.
     */
    public Table createTable(Composite composite) {
        return createTable(composite, true, false, true, true, true);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
