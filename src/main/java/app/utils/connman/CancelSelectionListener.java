/*
 * When the cancel button of a ProgressPanel is selected, calls cancelled on every object in the
 * panel's listeners, casting each to ProgressListener.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The cancel button of a {@link ProgressPanel}: tells its listeners.
 */
class CancelSelectionListener extends SelectionAdapter {

    final ProgressPanel panel;

    CancelSelectionListener(ProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (Object listener : panel.listeners) {
            ((ProgressListener) listener).cancelled();
        }
    }
}
