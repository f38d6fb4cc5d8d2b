/*
 * Builds the search Text. createText returns it typed, and createWidget returns it as a plain
 * Widget.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A search field with search and cancel icons.
 */
class SearchTextFactory extends WidgetFactory {

    public Text createText(Composite composite) {
        // A platform may ignore the icon styles, since they are only hints.
        return new Text(composite, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createText(composite);
    }
}
