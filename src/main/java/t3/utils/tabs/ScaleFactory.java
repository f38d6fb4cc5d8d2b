/*
 * Builds a Scale slider with only the orientation style set. createScale returns it typed, and
 * createWidget returns it as a plain Widget.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Widget;

/**
 * A horizontal scale.
 */
class ScaleFactory extends WidgetFactory {

    public Scale createScale(Composite composite) {
        return new Scale(composite, SWT.HORIZONTAL);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createScale(composite);
    }
}
