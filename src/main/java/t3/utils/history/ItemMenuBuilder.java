package t3.utils.history;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import t3.utils.gui.ExtendedMenuItem;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.UiAction;

/**
 * Builds and manages context menus for items in {@link ItemTable}.
 * Provides functionality to create dynamic menus based on the selected items.
 */
public class ItemMenuBuilder {


    /**
     * The sub-tab associated with the menu items.
     */
    private final HistoryView subTab;


    /**
     * The parent tab that contains the menu items.
     */
    final QueryManagerTab parentTab;


    /**
     * The table associated with the menu items.
     */
    private final Table table;


    /**
     * Constructor to initialize the {@code ItemMenuBuilder} with required components.
     *
     * @param parentTab The parent {@code QueryManagerTab}.
     * @param subTab    The sub-tab containing the table.
     * @param table     The table associated with the menu.
     */
    ItemMenuBuilder(
            final QueryManagerTab parentTab,
            final HistoryView subTab,
            final Table table) {
        this.subTab = Objects.requireNonNull(subTab, "Missing sub tab");
        this.parentTab = Objects.requireNonNull(parentTab, "Missing parent tab");
        this.table = Objects.requireNonNull(table, "Missing table");
    }


    /**
     * Creates and displays a context menu for the selected items in the table.
     * Adds options based on the number of selected items.
     *
     * @param selectedItems The list of selected items.
     * @return The created menu or {@code null} if no items are selected.
     */
    public Menu createMenu(
            final List selectedItems) {
        // A null or empty selection builds no menu, and callers get null.
        if ((selectedItems == null) || selectedItems.isEmpty()) {
            return null;
        }

        final Menu oldMenu = table.getMenu();
        if ((oldMenu != null) && !oldMenu.isDisposed()) {
            oldMenu.dispose();
        }

        final Menu menu = new Menu(table.getShell(), SWT.POP_UP);
        // The menu is tied to the table's lifetime and is disposed together with it.
        final DisposeListener disposeMenu = event -> menu.dispose();
        table.addDisposeListener(disposeMenu);
        menu.addDisposeListener(event -> {
            if (!table.isDisposed()) {
                table.removeDisposeListener(disposeMenu);
            }
        });
        table.setMenu(menu);

        // Items are added when the menu is shown
        menu.addMenuListener(new ItemMenuListener(this, selectedItems, menu));

        // Making the menu visible fires menuShown, where ItemMenuListener adds the entries.
        menu.setVisible(true);
        return menu;
    }


    /**
     * Adds menu items dynamically based on available options.
     *
     * @param menu      The {@link Menu} to which options will be added.
     * @param parentTab The parent tab that contains the menu items.
     */
    final void addItems(final Menu menu, final QueryManagerTab parentTab) {

        if (menu == null) {
            return;
        }

        // The call order is the menu order: Select, Edit, Remove, Save, Set as default, then a
        // separator and Clear all. Edit, Save and Set as default appear only for their tab types.
        addSelectItem(menu);
        addEditItem(menu);
        addRemoveItem(menu);
        addSaveItem(menu);
        addSetDefaultItem(menu, parentTab);
        addClearItem(menu);
    }


    /**
     * Adds the menu items available for a selection of several items.
     *
     * @param menu The {@link Menu} to which options will be added.
     */
    final void addSubsetItems(final Menu menu) {

        if (menu == null) {
            return;
        }

        // With several items selected, only the bulk actions are offered.
        addRemoveItem(menu);
        addClearItem(menu);
    }


    /**
     * Adds a "Select Item" option to the menu.
     * <p>
     * If a "Select Item" menu item is pressed the selected value is applied
     * by the sub-tab.
     * </p>
     */
    private void addSelectItem(final Menu menu) {
        final MenuItem selectItem = ExtendedMenuItem.create("Select Item", menu,
                event -> subTab.applySelected());
        // Enter is shown as the accelerator, matching the table's default selection, which also
        // applies the item.
        selectItem.setAccelerator(SWT.CR);
    }


    /**
     * Adds an "Edit Bookmark" option to the menu.
     * <p>
     * This method adds the "Edit Bookmark" option only if the current sub-tab is a
     * bookmark tab ({@link BookmarkTab}).
     * If a "Edit Bookmark" menu item is pressed the selected value is opened
     * for editing.
     * </p>
     */
    private void addEditItem(final Menu menu) {
        // Editing exists only for bookmarks; HistoryPanel gets Save as bookmark instead.
        if (subTab instanceof final BookmarkTab bookmarkTab) {
            final MenuItem editItem = ExtendedMenuItem.create("Edit Bookmark", menu,
                    event -> bookmarkTab.editSelected());
            ShortcutHelper.bindAccelerator(editItem,
                    UiAction.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK);
        }
    }


    /**
     * Adds a "Set as default query" option to the menu.
     * <p>
     * This method adds the "Set as default query" option only if the parent tab is a
     * collection tab ({@link QueryManagerTab#COLLECTION_TAB}).
     * </p>
     */
    private void addSetDefaultItem(
            final Menu menu,
            final QueryManagerTab parentTab
    ) {
        // Setting a default query is offered only for the collection tab, matching the dialog
        // button.
        if (!QueryManagerTab.COLLECTION_TAB.equals(parentTab)) {
            return;
        }

        ExtendedMenuItem.create("Set as default query", menu, event -> subTab.chooseSelected());
    }


    /**
     * Adds a "Remove selected" option to the menu.
     * <p>
     * If a "Remove selected" menu item is pressed the selected values are removed.
     * </p>
     */
    private void addRemoveItem(final Menu menu) {
        final MenuItem removeItem = ExtendedMenuItem.create("Remove selected", menu,
                event -> subTab.deleteSelected());
        // This is the same shortcut ItemTable binds to deleteSelected, so the menu shows a key
        // that already works.
        ShortcutHelper.bindAccelerator(removeItem, UiAction.GENERAL_REMOVE_ITEM);
    }


    /**
     * Adds a "Save as bookmark" option to the menu.
     * <p>
     * This method adds the "Save as bookmark" option only if the current sub-tab is the
     * history sub-tab ({@link HistoryPanel}).
     * </p>
     */
    private void addSaveItem(final Menu menu) {
        if (subTab instanceof final HistoryPanel historyPanel) {
            ExtendedMenuItem.create("Save as bookmark", menu,
                    event -> historyPanel.openSelected());
        }
    }


    /**
     * Adds a separator and a "Clear all" option to the menu.
     * <p>
     * Clicking the "Clear all" menu item removes all items of the sub-tab.
     * </p>
     */
    private void addClearItem(final Menu menu) {
        // Separator
        new MenuItem(menu, SWT.SEPARATOR);

        // This works on every item of the sub-tab, not only the selection. BookmarkTab asks for
        // confirmation first.
        final MenuItem clearItem = ExtendedMenuItem.create("Clear all", menu,
                event -> subTab.clearHistory());
        ShortcutHelper.bindAccelerator(clearItem,
                UiAction.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES);
    }
}
