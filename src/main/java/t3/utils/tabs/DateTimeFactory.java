/*
 * WidgetFactory subclass whose createWidget returns the result of createDateTime: a DateTime built
 * with the DATE, DROP_DOWN and BORDER style bits in the given composite.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Widget;

/**
 * A date picker with a drop-down calendar.
 */
class DateTimeFactory extends WidgetFactory {

    public DateTime createDateTime(Composite composite) {
        return new DateTime(composite, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createDateTime(composite);
    }
}
