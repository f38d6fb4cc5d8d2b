/*
 * WidgetFactory subclass whose createWidget returns the result of createButton: a new SWT Button
 * with only the RADIO style, in the given composite.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * A radio button.
 */
class RadioButtonFactory extends WidgetFactory {

    public Button createButton(Composite composite) {
        return new Button(composite, SWT.RADIO);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createButton(composite);
    }
}
