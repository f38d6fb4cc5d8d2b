/*
 * Click handler that asks the menu's shared actions to copy the whole document from the source
 * side of the comparison.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

class CopyDocFromSourceListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyDocFromSourceListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copyDocumentFrom( ComparisonSide.SOURCE );
	}
	
}
