/*
 * Recomputes, each time the Collection menu opens, which of its items can be chosen. The document
 * items (insert, update, remove and the visual query builder item) need an active session with a
 * collection tab bound to it. The other fifteen items need an active session, a focused tree and
 * the matching flag of a MenuState. That state is the tree's view state when a view node is
 * selected and its collection state otherwise.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.opentree.ViewNode;

/**
 * Enables the Collection menu: the document items follow the active collection tab, the others
 * the collection or view selected in the focused tree.
 */
class CollectionMenuListener extends MenuAdapter {

    final MainMenu menu;
    final MenuItem insert;
    final MenuItem update;
    final MenuItem remove;
    final MenuItem export;
    final MenuItem importData;
    final MenuItem copy;
    final MenuItem addIndex;
    final MenuItem validator;
    final MenuItem addViewHere;
    final MenuItem statistics;
    final MenuItem mask;
    final MenuItem schema;
    final MenuItem reschema;
    final MenuItem compare;
    final MenuItem rename;
    final MenuItem duplicate;
    final MenuItem clear;
    final MenuItem drop;
    final Menu submenu;

    CollectionMenuListener(MainMenu menu, MenuItem insert, MenuItem update, MenuItem remove, MenuItem export,
            MenuItem importData, MenuItem copy, MenuItem addIndex, MenuItem validator, MenuItem addViewHere,
            MenuItem statistics, MenuItem mask, MenuItem schema, MenuItem reschema, MenuItem compare, MenuItem rename,
            MenuItem duplicate, MenuItem clear, MenuItem drop, Menu submenu) {
        this.menu = menu;
        this.insert = insert;
        this.update = update;
        this.remove = remove;
        this.export = export;
        this.importData = importData;
        this.copy = copy;
        this.addIndex = addIndex;
        this.validator = validator;
        this.addViewHere = addViewHere;
        this.statistics = statistics;
        this.mask = mask;
        this.schema = schema;
        this.reschema = reschema;
        this.compare = compare;
        this.rename = rename;
        this.duplicate = duplicate;
        this.clear = clear;
        this.drop = drop;
        this.submenu = submenu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Nothing is enabled without an active session; both later conditions start from this
        // flag.
        boolean active = menu.isSessionActive();
        // Short-circuiting means findBinding is only called for an active session; a null result
        // means no collection tab is bound.
        boolean tab = active && menu.appWindow.findBinding(menu.session) != null;
        insert.setEnabled(tab);
        update.setEnabled(tab);
        remove.setEnabled(tab);
        menu.showVisualQueryBuilderItem.setEnabled(tab);
        ConnectionTreeView tree = menu.appWindow.getTreeView();
        // Tree-based items also need the tree to hold focus, so opening the menu while a tab has
        // focus disables all fifteen of them.
        boolean focused = active && tree.isFocused();
        // The selected node's type picks the flag set; anything that is not a ViewNode, null
        // included, falls back to the collection state.
        boolean view = menu.appWindow.getSelectedItemNode() instanceof ViewNode;
        MenuState s = view ? tree.getViewMenuState() : tree.getCollectionMenuState();
        // Example: active session, focused tree and a selected view whose state has exportData
        // true gives Export enabled; with the tree unfocused it stays disabled whatever the flag.
        export.setEnabled(focused && s.exportData);
        importData.setEnabled(focused && s.importData);
        copy.setEnabled(focused && s.copy);
        addIndex.setEnabled(focused && s.addIndex);
        validator.setEnabled(focused && s.editValidator);
        addViewHere.setEnabled(focused && s.addView);
        statistics.setEnabled(focused && s.collectionStats);
        mask.setEnabled(focused && s.mask);
        schema.setEnabled(focused && s.analyzeSchema);
        reschema.setEnabled(focused && s.reschema);
        compare.setEnabled(focused && s.compare);
        rename.setEnabled(focused && s.rename);
        duplicate.setEnabled(focused && s.duplicate);
        clear.setEnabled(focused && s.clear);
        drop.setEnabled(focused && s.drop);
    }
}
