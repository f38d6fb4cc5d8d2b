/*
 * Reacts to a button press by running a stored action, then refreshing the button's label and its
 * parent's layout.
 */
package t3.task;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class ActionButtonListener extends SelectionAdapter {
    final Runnable action;
    final Button button;
    final Supplier<String> textSupplier;
    final Composite parent;
    
    ActionButtonListener(Runnable action,
                         Button button,
                         Supplier<String> textSupplier,
                         Composite parent) {
        this.action = action;
        this.button = button;
        this.textSupplier = textSupplier;
        this.parent = parent;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
        // The label is read after the action runs, so it shows whatever state the action just
        // changed.
        button.setText(textSupplier.get());
        // Lays the parent out again because the new label may need a different width.
        parent.layout();
    }
}
