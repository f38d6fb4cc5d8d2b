/*
 * Context-menu item handler for Refresh Difference: the menu's actions have the comparison reload
 * both sides' matched documents by _id.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the compared documents that differ.
 */
class RefreshDocumentListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	RefreshDocumentListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.refreshDocument();
	}

}
