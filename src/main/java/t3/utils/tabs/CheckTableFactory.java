package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A table with header, grid lines, full-row selection and checkboxes.
 */
class CheckTableFactory extends WidgetFactory {

    /**
     * Every flag is true here. FullSelectionTableFactory passes the same set except for the last.
     */
    public Table createTable(Composite composite) {
        return createTable(composite, true, true, true, true, true);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTable(composite);
    }
}
