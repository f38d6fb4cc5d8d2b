/*
 * Selection listener that calls the tree view's copyDatabaseCollections each time it fires; the
 * event itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbCopyAllAction extends SelectionAdapter 
{
	DbCopyAllAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Copy collections
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.copyDatabaseCollections();
	}
}
