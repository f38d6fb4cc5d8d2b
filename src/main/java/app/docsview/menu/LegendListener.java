/*
 * Button handler that opens an information box describing the comparison's two sides and what
 * their context menus copy and refresh.
 */
package app.docsview.menu;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Explains the two sides of the Multiple Match dialog.
 */
class LegendListener extends SelectionAdapter {

	final MultipleMatchDialog dialog;

	LegendListener( MultipleMatchDialog dialog ) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {
		// The dialog's shell parents the box, so it stays over the Multiple Match dialog and
		// blocks it until closed.
		MessageDialog.openInformation( dialog.getShell(), "Legend",
				"Left: the source documents. Right: the target documents that match them by _id.\n\n"
				+ "Right-click a document or field to copy it, or the elements only one side has, "
				+ "to the other side; Refresh Difference reads both sides again." );
	}

}
