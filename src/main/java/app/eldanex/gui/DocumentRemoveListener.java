/*
 * Deletes a document in the main menu's active document view, looked up at every selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

/** Document menu "Remove Document": acts on the active document view. */
class DocumentRemoveListener extends SelectionAdapter {

    final MainMenu menu;

    DocumentRemoveListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsView view = menu.findActiveView();
        // Without an active view the selection has no effect.
        if (view != null) {
            view.deleteDocument();
        }
    }
}
