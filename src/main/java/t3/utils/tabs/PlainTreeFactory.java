/*
 * WidgetFactory subclass whose createWidget returns the Tree from createTree, which passes the
 * composite and one fixed combination of six flags to the inherited createTree.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered tree without header.
 */
class PlainTreeFactory extends WidgetFactory {

    public Tree createTree(Composite composite) {
        return createTree(composite, false, false, false, false, true, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTree(composite);
    }
}
