/*
 * Context-menu item handler that, when chosen, asks its menu's actions object to remove the field
 * selected in the document view.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected field.
 */
class RemoveFieldListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	RemoveFieldListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.removeField();
	}

}
