/*
 * WidgetFactory subclass whose createWidget returns the result of createCombo. The Combo gets only
 * DROP_DOWN, not READ_ONLY, so its text field stays editable.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * A drop-down whose value can also be typed.
 */
class EditableComboFactory extends WidgetFactory {

    public Combo createCombo(Composite composite) {
        return new Combo(composite, SWT.DROP_DOWN);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createCombo(composite);
    }
}
