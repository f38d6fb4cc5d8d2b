/*
 * Turns an edit gesture on the shortcut column into popping up the page's shared context menu at
 * the mouse cursor. A category row, or any other non-action element, does nothing.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Menu;

import t3.utils.help.UiAction;
import t3.utils.swt.ActionEditingSupport;

class MenuEditingSupport extends ActionEditingSupport {

    MenuEditingSupport(KeymapPage page, ColumnViewer viewer, Menu menu) {
        super(viewer);
        this.page = page;
        this.menu = menu;
    }

    @Override
    protected void performAction(Object element) {
        if (!(element instanceof UiAction)) {
            return;
        }

        // The page's menu-shown listener rebuilds the items, so they match the current tree
        // selection.
        this.menu.setLocation(this.menu.getDisplay().getCursorLocation());
        this.menu.setVisible(true);
    }

    final Menu menu;
    final KeymapPage page;
}
