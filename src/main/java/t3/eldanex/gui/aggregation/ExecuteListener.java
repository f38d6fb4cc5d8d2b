/*
 * On selection, calls formatScript on the owner's editor. The editor is read from the owner at
 * click time rather than captured when the listener is built.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {
    final StageOwner owner;

    ExecuteListener(StageOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editor.formatScript();
    }
}
