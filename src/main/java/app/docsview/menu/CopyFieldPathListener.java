/*
 * Click handler for Copy Field Path: it passes CopyKind.FIELD_PATH to the copy method of the
 * menu's shared actions.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyFieldPathListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyFieldPathListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copy( CopyKind.FIELD_PATH );
	}
	
}
