/*
 * Runs a supplied action on the collection or view tab bound to the menu's current session, looked
 * up anew at each selection.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A Collection menu entry that acts on the active collection or view tab. */
class CollectionTabActionListener extends SelectionAdapter {

    final MainMenu menu;
    final Consumer<BaseCollectionTab> action;

    CollectionTabActionListener(MainMenu menu, Consumer<BaseCollectionTab> action) {
        this.menu = menu;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        BaseCollectionTab tab = menu.appWindow.findBinding(menu.session);
        // When no tab is bound, the selection is dropped and the action never runs.
        if (tab != null) {
            action.accept(tab);
        }
    }
}
