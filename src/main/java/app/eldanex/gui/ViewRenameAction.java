/*
 * Selection listener holding one connection tree view; each widget selection asks that view's
 * application window to rename a view.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewRenameAction extends SelectionAdapter 
{
	ViewRenameAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	// Reload secondary item (collection/bucket)
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.renameView();
	}
}
