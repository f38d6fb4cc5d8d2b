/*
 * Click handler for Rename Field: it calls renameField on the menu's shared actions.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameFieldListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	RenameFieldListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.renameField();
	}
	
}
