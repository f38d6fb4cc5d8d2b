/*
 * Runs a given action on every widget selection and passes nothing from the event, so any callback
 * can serve as a listener.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

    final Runnable action;

    RunnableSelectionListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
