/*
 * Builds a bordered numeric Spinner. createSpinner returns it typed, and createWidget returns it
 * as a plain Widget. Its range and increment stay at SWT's defaults.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered number spinner.
 */
class SpinnerFactory extends WidgetFactory {

    public Spinner createSpinner(Composite composite) {
        return new Spinner(composite, SWT.BORDER);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createSpinner(composite);
    }
}
