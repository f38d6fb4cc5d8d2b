/*
 * Selection handler that passes true to the shared RestrictionControl's applySelection whenever
 * its widget is selected; it pairs with the handler that passes false.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableSelectionListener extends SelectionAdapter {
    final RestrictionControl control;

    EnableSelectionListener(RestrictionControl control) {
        this.control = control;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        control.applySelection(true);
    }
}
