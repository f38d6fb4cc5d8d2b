/*
 * Click handler for the Expand All item: it calls expandAll on the menu's shared actions, then
 * writes a debug log line.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class ExpandAllListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	ExpandAllListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.expandAll();
		Logger.debug( "All expanded" );
	}

}
