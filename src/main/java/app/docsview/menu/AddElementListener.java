/*
 * Context-menu item handler that, when chosen, asks its menu's actions object to append an element
 * to the array selected in the view.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Appends an element to the selected array.
 */
class AddElementListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	AddElementListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.addElement();
	}

}
