/*
 * Context-menu item handler that copies the view's selected documents into the target side; in a
 * comparison this reaches DifferenceView.copyDocuments, which upserts each one by _id.
 */
package app.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.ComparisonSide;

/**
 * Copies the selected documents to the target side.
 */
class CopySelectedToTargetListener extends SelectionAdapter {

	final DocumentContextMenu menu;

	CopySelectedToTargetListener( DocumentContextMenu menu ) {
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		menu.actions.copySelectedTo( ComparisonSide.TARGET );
	}

}
