/*
 * Click handler for the Collapse All item: it calls collapseAll on the menu's shared actions, then
 * writes a debug log line.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CollapseAllListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CollapseAllListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}
			
	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.collapseAll();
		Logger.debug( "All collapsed" );
	}
}
