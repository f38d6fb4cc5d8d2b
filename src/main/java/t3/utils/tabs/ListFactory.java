/*
 * WidgetFactory subclass whose createWidget returns the result of createList, an SWT List with
 * BORDER, SINGLE and V_SCROLL. List here is SWT's widget, not java.util.List.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered single-selection list.
 */
class ListFactory extends WidgetFactory {

    public List createList(Composite composite) {
        return new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createList(composite);
    }
}
