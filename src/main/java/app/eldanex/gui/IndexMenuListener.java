/*
 * Menu listener for the index menu. On show, it reads the tree view's index menu state and enables
 * four items only when a session is active, the tree has focus and the matching flag is set. It
 * also switches the copy and drop labels between singular and plural and binds accelerators to
 * those two items. On hide, it clears the drop item's accelerator.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ExtendedMenuItem;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.UiAction;

class IndexMenuListener extends MenuAdapter {
    final MainMenu window;
    final ExtendedMenuItem copyIndexItem;
    final ExtendedMenuItem renameIndexItem;
    final ExtendedMenuItem copyIndexMenuItem;
    final ExtendedMenuItem dropIndexItem;

    /**
     * Arguments fill the fields in the order given, so callers must pass the items in this
     * position order.
     */
    IndexMenuListener(MainMenu window, ExtendedMenuItem copyIndexItem2, ExtendedMenuItem renameIndexItem2,
            ExtendedMenuItem copyIndexMenuItem2, ExtendedMenuItem dropIndexItem2) {
        this.window = window;
        this.copyIndexItem = copyIndexItem2;
        this.renameIndexItem = renameIndexItem2;
        this.copyIndexMenuItem = copyIndexMenuItem2;
        this.dropIndexItem = dropIndexItem2;
    }

    @Override
    public void menuShown(MenuEvent e) {
        ConnectionTreeView treeView = window.appWindow.getTreeView();
        MenuState menu = treeView.getIndexMenuState();
        boolean activeSession = window.isSessionActive() && treeView.isFocused();
        copyIndexItem.setEnabled(activeSession && menu.edit);
        renameIndexItem.setEnabled(activeSession && menu.open);
        // A multiple selection switches the label to the plural; the drop label below follows the same rule.
        copyIndexMenuItem.setText("Cop&y " + (menu.multiple ? "Indices" : "Index"));
        copyIndexMenuItem.setEnabled(activeSession && menu.copy);
        ShortcutHelper.bindAccelerator(copyIndexMenuItem, UiAction.MAIN_MENU_INDEX_COPY);
        dropIndexItem.setText("Drop " + (menu.multiple ? "Indices" : "Index"));
        dropIndexItem.setEnabled(activeSession && menu.drop);
        ShortcutHelper.bindAccelerator(dropIndexItem, UiAction.MAIN_MENU_INDEX_DROP);
    }

    /**
     * Overrides MenuAdapter.menuHidden by signature. Only the drop item's accelerator is reset to
     * zero here; the copy item's is left as menuShown bound it.
     */
    public void menuHidden(MenuEvent e) {
        dropIndexItem.setAccelerator(0);
    }
}
