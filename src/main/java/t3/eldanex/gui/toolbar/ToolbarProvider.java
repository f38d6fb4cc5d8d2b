package t3.eldanex.gui.toolbar;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** A tab that fills its own part of the tab toolbar. */
public interface ToolbarProvider {

    /** The first item of the tab's own tool bar, which the tab enables once it is built. */
    default ToolItem findItem(ToolBar toolBar) {
        // Precondition: the tab has already added at least one item, or SWT throws.
        return toolBar.getItem(0);
    }
}
