/*
 * Builds a toolbar through the inherited createToolBar with SWT.NONE, so no style bit is added to
 * those that method applies itself. createWidget returns the toolbar as a Widget.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

/**
 * The default flat, horizontal toolbar.
 */
public class ToolBarFactory extends WidgetFactory {

    public ToolBar createToolBar(Composite composite) {
        return createToolBar(composite, SWT.NONE);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createToolBar(composite);
    }
}
