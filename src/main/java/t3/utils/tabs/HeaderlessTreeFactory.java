/*
 * WidgetFactory subclass whose createWidget returns the Tree from createTree, which passes the
 * composite and six false flags to the inherited createTree.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * A tree without border or header.
 */
class HeaderlessTreeFactory extends WidgetFactory {

    public Tree createTree(Composite composite) {
        return createTree(composite, false, false, false, false, false, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTree(composite);
    }
}
