/*
 * Adapts an SWT selection on the toolbar's edit item into a call to a stored Consumer, so the
 * toolbar can forward clicks to its owner.
 */
package t3.utils.history;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkActionListener extends SelectionAdapter {

    final HistoryToolbar toolbar;
    final Consumer action;

    BookmarkActionListener(HistoryToolbar toolbar, Consumer action) {
        this.toolbar = toolbar;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The consumer receives null rather than the SWT event, so callbacks must not rely on
        // their argument.
        action.accept(null);
    }
}
