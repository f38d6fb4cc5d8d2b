package t3.utils.tabs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * A virtual tree that asks for its items as they are shown; header, multi-selection.
 */
class VirtualTreeFactory extends WidgetFactory {

    public Tree createTree(Composite composite) {
        // The fourth flag, off here, is the only one VirtualCheckTreeFactory turns on.
        return createTree(composite, true, false, true, false, true, true);
    }

    @Override
    public Widget createWidget(Composite composite) {
        return createTree(composite);
    }
}
