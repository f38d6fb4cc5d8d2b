/*
 * Adds a field in the main menu's active document view, looked up at every selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

/** Document menu "Add Field/Value": acts on the active document view. */
class DocumentAddFieldListener extends SelectionAdapter {

    final MainMenu menu;

    DocumentAddFieldListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsView view = menu.findActiveView();
        // Without an active view there is nothing to add to, so the selection is ignored.
        if (view != null) {
            view.addField();
        }
    }
}
