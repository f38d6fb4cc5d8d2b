/*
 * Selection listener that passes each selection to showIndexProperties on the application window
 * of the given ConnectionTreeView.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexPropertiesAction extends SelectionAdapter {
	final ConnectionTreeView owner;

	IndexPropertiesAction(ConnectionTreeView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.showIndexProperties();
	}
}
