package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens the Schema Explorer; behaves the same as OpenSchemaExplorerAction.
 */
class OpenSchemaExplorerAction2 extends SelectionAdapter 
{
	OpenSchemaExplorerAction2(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Open Schema Explorer
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.openSchemaExplorer();
	}
}
