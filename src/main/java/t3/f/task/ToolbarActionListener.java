/*
 * Forwards a click on an extra toolbar action to that action's handler, passing the SWT selection
 * event as the handler's argument.
 */
package t3.f.task;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {

	final TaskToolbar toolbar;
	final ToolbarAction action;

	ToolbarActionListener(TaskToolbar toolbar, ToolbarAction action) {
		this.toolbar = toolbar;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		action.handler.accept(se);
	}
}
