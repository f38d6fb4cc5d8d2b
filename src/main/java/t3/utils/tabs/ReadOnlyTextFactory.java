/*
 * Builds the uneditable Text for values that are shown but not typed. createText returns it typed,
 * and createWidget returns it as a plain Widget.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered single-line text that cannot be edited.
 */
class ReadOnlyTextFactory extends WidgetFactory {

    public Text createText(Composite composite) {
        return new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createText(composite);
    }
}
