/*
 * Selection listener that calls getEditorForSelection on the owning ConnectionTreeView and ignores
 * both the event and any value that call returns.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysCollStoredFunctionsAction extends SelectionAdapter 
{
	SysCollStoredFunctionsAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	// Open collection or view data 
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		owner.getEditorForSelection();
	}
}
