/*
 * Runs a stored Runnable each time an SWT widget is selected. A null action makes the selection do
 * nothing, and the SelectionEvent is never inspected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
	final DragAndDropComposite owner;
	final Runnable action;

	ActionSelectionListener(DragAndDropComposite owner, Runnable action) {
		super();
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (action != null) {
			action.run();
		}
	}
}
