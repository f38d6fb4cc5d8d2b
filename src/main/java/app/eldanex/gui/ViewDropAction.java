/*
 * Selection listener that calls dropViews on the owning tree view's application window each time
 * the widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewDropAction extends SelectionAdapter 
{
	ViewDropAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.dropViews();
	}
}
