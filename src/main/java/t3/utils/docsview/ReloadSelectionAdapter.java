/*
 * Forwards a widget selection to the supplied DocsViewActions; like the refresh adapter it calls
 * refresh, so both trigger the same action.
 */
package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter {
    final DocsViewActions controller;


    ReloadSelectionAdapter(DocsViewActions controller) {
        this.controller = controller;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        controller.refresh();
    }
}
