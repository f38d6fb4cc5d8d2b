/*
 * Selection listener that opens the schema explorer by calling openSchemaExplorer on the owning
 * tree view's application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewAnalyzeSchemaAction extends SelectionAdapter 
{
	ViewAnalyzeSchemaAction(ConnectionTreeView viewer)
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
