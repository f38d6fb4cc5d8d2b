/*
 * Click handler that asks the menu's shared actions to copy the selected field to the source side
 * of the comparison.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

class CopyFieldToSourceListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyFieldToSourceListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copyFieldTo( ComparisonSide.SOURCE );
	}
	
}
