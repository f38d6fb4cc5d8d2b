/*
 * Click handler for the edit-value variant of Edit Value / Type: it calls editValue on the menu's
 * shared actions.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditValueListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	EditValueListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.editValue();
	}
	
}
