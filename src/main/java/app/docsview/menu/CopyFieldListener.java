/*
 * Click handler for Copy Field: it passes CopyKind.FIELD to the copy method of the menu's shared
 * actions.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyFieldListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyFieldListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copy( CopyKind.FIELD );
	}
	
}
