/*
 * WidgetFactory subclass whose createWidget returns the Tree from createTree, which hands the
 * composite and a fixed set of six flags to the inherited createTree.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered tree with header and grid lines.
 */
class BorderedTreeFactory extends WidgetFactory {

    public Tree createTree(Composite composite) {
        return createTree(composite, true, true, false, false, true, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTree(composite);
    }
}
