/*
 * Selection listener that copies documents from the main menu's active document view; with no
 * active view the selection does nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

class DocsViewHvListener extends SelectionAdapter {
    final MainMenu owner;


    DocsViewHvListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        DocsView docsView = this.owner.findActiveView();
        if(docsView != null) {
            docsView.copyDocuments();
        }

    }
}
