/*
 * Menu selection listener that calls collapseAll on the docs view the main menu reports as active,
 * and does nothing when none is found.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

class DocsViewCollapseListener extends SelectionAdapter {
    final MainMenu window;
    DocsViewCollapseListener(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsView docsView = window.findActiveView();
        if (docsView != null) {
            docsView.collapseAll();
        }
    }
}
