/*
 * Click handler that asks the menu's shared actions to copy the selected field from the target
 * side of the comparison.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

class CopyFieldFromTargetListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyFieldFromTargetListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copyFieldFrom( ComparisonSide.TARGET );
	}
	
}
