/*
 * Builds a toolbar through the inherited createToolBar, passing SWT.VERTICAL where ToolBarFactory
 * passes SWT.NONE. createWidget returns it as a plain Widget.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

/**
 * A flat toolbar whose items stack vertically.
 */
class VerticalToolBarFactory extends WidgetFactory {

    public ToolBar createToolBar(Composite composite) {
        return createToolBar(composite, SWT.VERTICAL);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createToolBar(composite);
    }
}
