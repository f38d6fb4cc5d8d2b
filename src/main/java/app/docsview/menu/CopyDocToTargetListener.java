/*
 * Click handler that asks the menu's shared actions to copy the whole document to the target side
 * of the comparison.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

class CopyDocToTargetListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyDocToTargetListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copyDocumentTo( ComparisonSide.TARGET );
	}
	
}
