/*
 * On a click, runs the owning view's refresh callback if one is set. The callback is read at click
 * time, so a later change to the owner's field takes effect.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshButtonListener extends SelectionAdapter {
    final RefreshableDocsView owner;

    RefreshButtonListener(RefreshableDocsView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (owner.refreshCallback != null) {
            owner.refreshCallback.run();
        }
    }
}
