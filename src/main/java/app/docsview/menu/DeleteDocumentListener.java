/*
 * Context-menu item handler that, when chosen, asks its menu's actions object to have the document
 * view delete its selected documents.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the selected documents.
 */
class DeleteDocumentListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	DeleteDocumentListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.deleteDocument();
	}

}
