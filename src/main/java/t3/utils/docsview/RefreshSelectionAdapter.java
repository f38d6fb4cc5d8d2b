/*
 * Forwards a widget selection to the supplied DocsViewActions by calling its refresh method,
 * binding a button or menu item to refreshing.
 */
package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
    final DocsViewActions controller;


    RefreshSelectionAdapter(DocsViewActions controller) {
        this.controller = controller;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.refresh();
    }
}
