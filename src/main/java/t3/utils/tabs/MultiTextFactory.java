/*
 * WidgetFactory subclass whose createWidget returns the result of createText, an SWT Text with
 * BORDER, MULTI, WRAP and V_SCROLL, so long lines wrap instead of scrolling sideways.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered, wrapping, scrolling multi-line text.
 */
class MultiTextFactory extends WidgetFactory {

    public Text createText(Composite composite) {
        return new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createText(composite);
    }
}
