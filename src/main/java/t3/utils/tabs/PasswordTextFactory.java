/*
 * WidgetFactory subclass whose createWidget returns the result of createText, a single-line
 * bordered SWT Text whose PASSWORD style masks the characters it shows.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered text that hides what is typed.
 */
class PasswordTextFactory extends WidgetFactory {

    public Text createText(Composite composite) {
        return new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createText(composite);
    }
}
