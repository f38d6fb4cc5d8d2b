/*
 * Menu selection listener that calls refresh(false) on the docs view the main menu reports as
 * active. When that lookup returns null, the selection has no effect.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;

class DocsViewRefreshListener extends SelectionAdapter {
    final MainMenu window;
    DocsViewRefreshListener(MainMenu window) {
        this.window = window;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsView docsView = window.findActiveView();
        if (docsView != null) {
            docsView.refresh(false);
        }
    }
}
