/*
 * Context-menu item handler that has the menu's actions force a full refresh of every document the
 * view shows.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes all documents of the view.
 */
class RefreshViewListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	RefreshViewListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.refreshAll();
	}

}
