/*
 * Produces the combo kind of widget for WidgetFactory: a flat, read-only drop-down Combo under the
 * given parent, returned by both createCombo and createWidget.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

class ComboFactory extends WidgetFactory {

    public Combo createCombo(Composite composite) {
        return new Combo(composite, SWT.FLAT | SWT.READ_ONLY | SWT.DROP_DOWN);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createCombo(composite);
    }
}
