/*
 * Click handler that asks the menu's shared actions to copy the whole document to the source side
 * of the comparison.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

class CopyDocToSourceListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyDocToSourceListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copyDocumentTo( ComparisonSide.SOURCE );
	}

}
