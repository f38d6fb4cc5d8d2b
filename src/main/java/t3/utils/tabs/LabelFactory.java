/*
 * WidgetFactory subclass whose createWidget returns the result of createLabel: a new SWT Label
 * with no style bits, in the given composite.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * A plain label.
 */
class LabelFactory extends WidgetFactory {

    public Label createLabel(Composite composite) {
        return new Label(composite, SWT.NONE);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createLabel(composite);
    }
}
