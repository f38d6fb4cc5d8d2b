/*
 * Menu listener that refreshes the database menu each time it opens and clears three of its
 * shortcuts when it closes. On show, it reads the tree view's server and database menu states. It
 * enables each item only when a session is active, the tree has focus and the matching state flag
 * is set. It also rewrites the paste and drop labels and binds accelerators to three items. On
 * hide, it resets those same three accelerators to zero.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import mongo.utils.PluralText;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.UiAction;

class DatabaseMenuListener extends MenuAdapter {
    final MainMenu window;
    final ExtendedMenuItem copyCollectionsItem;
    final ExtendedMenuItem pasteCollectionsItem;
    final ExtendedMenuItem renameItem;
    final ExtendedMenuItem createItem;
    final ExtendedMenuItem dropItem;
    final ExtendedMenuItem editItem;
    final ExtendedMenuItem exportItem;
    final ExtendedMenuItem refreshItem;
    final ExtendedMenuItem importItem;
    final ExtendedMenuItem propertiesItem;
    final ExtendedMenuItem deleteItem;
    final ExtendedMenuItem openItem;
    final ExtendedMenuItem copyCollectionsMenuItem;
    final MenuItem separatorItem;
    final MenuItem searchItem;

    /**
     * Stores each item in a field by argument position. The field each argument fills is fixed by
     * the assignments below rather than by the parameter names, so callers must keep this exact
     * argument order.
     */
    DatabaseMenuListener(MainMenu window, ExtendedMenuItem copyIndexItem, ExtendedMenuItem copyIndexMenuItem,
            ExtendedMenuItem pasteIndexItem, ExtendedMenuItem renameIndexItem, ExtendedMenuItem createIndexItem,
            ExtendedMenuItem dropIndexItem, ExtendedMenuItem editIndexItem, ExtendedMenuItem exportIndexItem,
            ExtendedMenuItem refreshIndexItem, ExtendedMenuItem importIndexItem, ExtendedMenuItem propertiesIndexItem,
            MenuItem separatorMenuItem, ExtendedMenuItem separator, ExtendedMenuItem deleteIndexItem,
            MenuItem openIndexItem) {
        this.window = window;
        this.copyCollectionsItem = copyIndexItem;
        this.copyCollectionsMenuItem = copyIndexMenuItem;
        this.pasteCollectionsItem = pasteIndexItem;
        this.renameItem = renameIndexItem;
        this.createItem = createIndexItem;
        this.dropItem = dropIndexItem;
        this.editItem = editIndexItem;
        this.exportItem = exportIndexItem;
        this.refreshItem = refreshIndexItem;
        this.importItem = importIndexItem;
        this.propertiesItem = propertiesIndexItem;
        this.separatorItem = separatorMenuItem;
        this.deleteItem = separator;
        this.openItem = deleteIndexItem;
        this.searchItem = openIndexItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Both states are read afresh on every show, so enablement and labels follow the current
        // tree selection.
        MenuState serverManu = window.appWindow.getTreeView().getServerMenuState();
        MenuState databaseMenu = window.appWindow.getTreeView().getDatabaseMenuState();
        // This gate is shared by every item except the search item. With no active session or an
        // unfocused tree, they are all disabled whatever the state flags say.
        boolean activeSession = window.isSessionActive() && window.appWindow.getTreeView().isFocused();
        // This item alone is gated by the server menu state's add flag rather than by a database
        // state flag.
        copyCollectionsItem.setEnabled(activeSession && serverManu.add);
        ShortcutHelper.bindAccelerator(copyCollectionsMenuItem, UiAction.MAIN_MENU_DATABASE_COPY_COLLECTIONS);
        copyCollectionsMenuItem.setEnabled(activeSession && databaseMenu.copy);
        ShortcutHelper.bindAccelerator(pasteCollectionsItem, UiAction.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
        pasteCollectionsItem.setEnabled(activeSession && databaseMenu.paste);
        // The label is rebuilt on every show from the copy buffer's text. The ampersand marks the
        // mnemonic letter in SWT menu labels.
        pasteCollectionsItem.setText("&Paste " + window.appWindow.getTreeView().getCopyBuffer().toString());
        renameItem.setEnabled(activeSession && databaseMenu.exportData);
        createItem.setEnabled(activeSession && databaseMenu.importData);
        // The label is singular unless several databases are selected.
        dropItem.setText("&Drop " + PluralText.pluralize("Database", !databaseMenu.multiple));
        ShortcutHelper.bindAccelerator(dropItem, UiAction.MAIN_MENU_DATABASE_DROP);
        dropItem.setEnabled(activeSession && databaseMenu.drop);
        editItem.setEnabled(activeSession && databaseMenu.add);
        exportItem.setEnabled(activeSession && databaseMenu.addView);
        refreshItem.setEnabled(activeSession && databaseMenu.add);
        importItem.setEnabled(activeSession && databaseMenu.manageUsers);
        propertiesItem.setEnabled(activeSession && databaseMenu.manageRoles);
        separatorItem.setEnabled(activeSession && databaseMenu.storedFunctions);
        deleteItem.setEnabled(activeSession && databaseMenu.dbStats);
        openItem.setEnabled(activeSession && databaseMenu.collectionStats);
        // Enabled when any binding, masking helper or form controller exists for the session, or
        // when the tree has focus and the selection allows current operations; unlike the other items it does not
        // require an active session.
        searchItem.setEnabled(!(window.appWindow.findBinding(window.session) == null
                && window.appWindow.findMaskingHelper(window.session) == null
                && window.appWindow.findFormController(window.session) == null)
                || (window.appWindow.getTreeView().isFocused() && databaseMenu.currentOperations));
    }

    /**
     * Has the same signature as MenuAdapter.menuHidden and so overrides it. Setting the
     * accelerator to zero removes the key binding from the three items that menuShown gave one.
     */
    public void menuHidden(MenuEvent e) {
        copyCollectionsMenuItem.setAccelerator(0);
        pasteCollectionsItem.setAccelerator(0);
        dropItem.setAccelerator(0);
    }
}
