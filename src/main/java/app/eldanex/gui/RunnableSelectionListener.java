/*
 * Selection listener that runs the given action each time its widget is selected. Unlike the
 * null-checking variants, it needs a non-null action.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
	final DragAndDropComposite owner;
	final Runnable action;

	RunnableSelectionListener(DragAndDropComposite owner, Runnable action) {
		super();
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.run();
	}
}
