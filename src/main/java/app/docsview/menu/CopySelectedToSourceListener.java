/*
 * Context-menu item handler that copies the view's selected documents into the source side; in a
 * comparison this reaches DifferenceView.copyDocuments, which upserts each one by _id.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

/**
 * Copies the selected documents to the source side.
 */
class CopySelectedToSourceListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopySelectedToSourceListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copySelectedTo( ComparisonSide.SOURCE );
	}

}
