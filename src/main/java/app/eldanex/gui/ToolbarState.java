package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The enablement of the global toolbar: the buttons that act on a collection are enabled while
 * the tree selection, or the active collection tab's result view, names one.
 */
public class ToolbarState {

    /**
     * Null when built by the public constructor, and refreshState then does nothing.
     */
    private final ToolBar toolbar;
    private final List<ToolItem> extraItems = new ArrayList<>();
    /**
     * The last enablement applied; it starts true, and refreshState applies it again.
     */
    private boolean extraItemsEnabled = true;

    /** A request to bring the buttons in line with the tree selection again. */
    public ToolbarState() {
        this(null);
    }

    ToolbarState(ToolBar toolbar) {
        this.toolbar = toolbar;
    }

    /** A button that needs a collection to work on. */
    void addExtraItem(ToolItem item) {
        // An item added here keeps its current state until the next setExtraItemsEnabled or
        // refreshState.
        extraItems.add(item);
    }

    /**
     * The flag is remembered even with no live items; disposed items are skipped because
     * setEnabled on them throws.
     */
    void setExtraItemsEnabled(boolean enabled) {
        extraItemsEnabled = enabled;
        for (ToolItem item : extraItems) {
            if (!item.isDisposed()) {
                item.setEnabled(enabled);
            }
        }
    }

    /** The collection buttons are enabled while the tree selection names a collection. */
    void apply(boolean hasSelection) {
        setExtraItemsEnabled(hasSelection);
    }

    /** Lays the toolbar out again and re-applies the enablement, after the preferences changed. */
    public void refreshState() {
        if (toolbar != null && !toolbar.isDisposed()) {
            setExtraItemsEnabled(extraItemsEnabled);
            toolbar.getParent().layout(true, true);
        }
    }
}
