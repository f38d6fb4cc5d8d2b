/*
 * Selection handler that passes false to the shared RestrictionControl's applySelection whenever
 * its widget is selected; it pairs with the handler that passes true.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableSelectionListener extends SelectionAdapter {
    final RestrictionControl control;

    DisableSelectionListener(RestrictionControl control) {
        this.control = control;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        control.applySelection(false);
    }
}
