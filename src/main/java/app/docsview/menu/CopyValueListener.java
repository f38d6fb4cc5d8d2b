/*
 * Click handler for Copy Value: it passes CopyKind.VALUE to the copy method of the menu's shared
 * actions.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyValueListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyValueListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copy( CopyKind.VALUE );
	}
	
}
