package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * A bordered tree with header and a checkbox on each item.
 */
class CheckTreeFactory extends WidgetFactory {

    /**
     * The flags go unchanged to WidgetFactory.createTree, and each call makes a new tree under
     * composite.
     */
    public Tree createTree(Composite composite) {
        return createTree(composite, true, false, false, true, true, false);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTree(composite);
    }
}
