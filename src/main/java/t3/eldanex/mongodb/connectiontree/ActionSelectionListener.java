/*
 * Runs the given tree action on each selection event of the widget this listener is added to.
 */
package t3.eldanex.mongodb.connectiontree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final TreeActionHandler action;

    ActionSelectionListener(final ConnectionTreeView view, final TreeActionHandler action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.execute();
    }
}
