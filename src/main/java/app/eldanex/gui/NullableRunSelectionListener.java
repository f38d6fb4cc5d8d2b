/*
 * Selection listener that runs its action on each widget selection and does nothing when the
 * action is null. The SelectionEvent is never inspected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NullableRunSelectionListener extends SelectionAdapter {
	final DragAndDropComposite owner;
	final Runnable action;

	NullableRunSelectionListener(DragAndDropComposite owner, Runnable action) {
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
