/*
 * Forwards a widget selection to the supplied DocsViewActions by calling its clear method, so a
 * button or menu item can be bound to clearing.
 */
package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionAdapter extends SelectionAdapter {
    final DocsViewActions controller;


    ClearSelectionAdapter(DocsViewActions controller) {
        this.controller = controller;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.clear();
    }
}
