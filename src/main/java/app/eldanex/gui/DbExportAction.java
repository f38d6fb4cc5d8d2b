/*
 * Selection listener that calls the tree view's exportSelection each time it fires; the event
 * itself is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbExportAction extends SelectionAdapter 
{
	DbExportAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.exportSelection();
	}
}
