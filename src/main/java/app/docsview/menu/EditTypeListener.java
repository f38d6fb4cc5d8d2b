/*
 * Click handler for the edit-type variant of Edit Value / Type: it calls editType on the menu's
 * shared actions.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditTypeListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	EditTypeListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.editType();
	}
	
}
