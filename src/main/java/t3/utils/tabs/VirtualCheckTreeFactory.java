/*
 * Builds a Tree through the inherited createTree with the same flags as VirtualTreeFactory, except
 * the fourth, which is on here. createWidget returns the tree as a Widget.
 */
package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * A virtual tree with checkboxes.
 */
class VirtualCheckTreeFactory extends WidgetFactory {

    public Tree createTree(Composite composite) {
        return createTree(composite, true, false, true, true, true, true);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTree(composite);
    }
}
