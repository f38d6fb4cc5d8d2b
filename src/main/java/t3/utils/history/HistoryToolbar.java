/*
 * Builds a three-button SWT toolbar (edit, remove, clear) and wires each button to a
 * caller-supplied Consumer through small selection listeners. The sub tab mode chooses the edit
 * label, the edit icon and the clear label, so the same toolbar serves the history and bookmark
 * views. The owning view enables or disables buttons through the setters after selection changes.
 */
package t3.utils.history;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.WidgetFactory;

public class HistoryToolbar {

    // sub tab the toolbar belongs to
    private final SubTab mode;

    // our toolbar actions
    private final ToolItem editItem;
    private final ToolItem removeItem;
    private final ToolItem clearItem;

    /**
     * Items are created in the order edit, remove, clear, which is their left-to-right order in
     * the toolbar. configureItems runs after this, so labels and listeners attach to items that
     * already exist.
     */
    public HistoryToolbar(Composite parent, SubTab mode, Consumer onEdit, Consumer onRemove, Consumer onClear) {
        this.mode = mode;

        // configure toolbar structure
        var toolbar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(parent);
        toolbar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());
        editItem = new ToolItem(toolbar, SWT.PUSH);
        removeItem = new ToolItem(toolbar, SWT.PUSH);
        clearItem = new ToolItem(toolbar, SWT.PUSH);

        // setup toolbar callbacks
        configureItems(onEdit, onRemove, onClear);
    }

    private void configureItems(Consumer onEdit, Consumer onRemove, Consumer onClear) {
        // items configs
        if (SubTab.HISTORY.equals(mode)) {
            editItem.setImage(IconPaths.getImage(IconNames.Bookmark));
            editItem.setText("Save as bookmark");
            clearItem.setText("Clear history");
        } else {
            editItem.setImage(IconPaths.getImage(IconNames.Edit));
            editItem.setText("Edit bookmark");
            clearItem.setText("Clear bookmarks");
        }
        editItem.addSelectionListener(new BookmarkActionListener(this, onEdit));
        removeItem.setImage(IconPaths.getImage(IconNames.Delete));
        removeItem.setText("Remove selected");
        removeItem.addSelectionListener(new RemoveActionListener(this, onRemove));
        clearItem.setImage(IconPaths.getImage(IconNames.Broom));
        clearItem.addSelectionListener(new ClearActionListener(this, onClear));
    }

    /**
     * Each setter skips an item that is already disposed, because SWT widgets throw once disposed.
     * This lets late, deferred refreshes run after the dialog has closed.
     */
    public void setEditEnabled(boolean enable) {
        if (AsyncUtils.isDisposed(editItem)) {
            return;
        }
        editItem.setEnabled(enable);
    }

    public void setRemoveEnabled(boolean enable) {
        if (AsyncUtils.isDisposed(removeItem)) {
            return;
        }
        removeItem.setEnabled(enable);
    }

    public void setClearEnabled(boolean enable) {
        if (AsyncUtils.isDisposed(clearItem)) {
            return;
        }
        clearItem.setEnabled(enable);
    }

}
