/*
 * WidgetFactory subclass whose createWidget returns the result of createLink: a new SWT Link with
 * no style bits, in the given composite.
 */
package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;

/**
 * A link label.
 */
class LinkFactory extends WidgetFactory {

    public Link createLink(Composite composite) {
        return new Link(composite, SWT.NONE);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createLink(composite);
    }
}
