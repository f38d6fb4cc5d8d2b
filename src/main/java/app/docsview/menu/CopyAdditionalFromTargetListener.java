/*
 * Click handler that asks the menu's shared actions to copy the additional elements from the
 * target side of the comparison.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

class CopyAdditionalFromTargetListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopyAdditionalFromTargetListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
	
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copyAdditionalElementsFrom( ComparisonSide.TARGET );
	}
	
}
