package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens the Schema Explorer; behaves the same as ViewAnalyzeSchemaAction.
 */
class SysCollAnalyzeSchemaAction extends SelectionAdapter 
{
	SysCollAnalyzeSchemaAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Open Schema Explorer
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Same call as OpenSchemaExplorerMenuAction, reached here through the tree view's
		// appWindow.
		owner.appWindow.openSchemaExplorer();
	}
}
