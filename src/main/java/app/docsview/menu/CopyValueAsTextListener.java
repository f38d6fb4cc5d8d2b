/*
 * Click handler for Copy Value As Text: it passes CopyKind.VALUE_AS_TEXT to the copy method of the
 * menu's shared actions.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyValueAsTextListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyValueAsTextListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copy( CopyKind.VALUE_AS_TEXT );
	}
	
}
