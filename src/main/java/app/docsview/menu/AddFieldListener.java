/*
 * Context-menu item handler that, when chosen, asks its menu's actions object to add a field to
 * the object selected in the view.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a field to the selected object.
 */
class AddFieldListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	AddFieldListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.addField();
	}

}
