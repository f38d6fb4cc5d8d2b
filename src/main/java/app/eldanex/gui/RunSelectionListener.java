/*
 * Runs its action on every selection of the widget. There is no null check, so the action must be
 * non-null when the listener is created.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
	final DragAndDropComposite owner;
	final Runnable action;

	RunSelectionListener(DragAndDropComposite owner, Runnable action) {
		super();
		this.owner = owner;
		this.action = action;
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
