/*
 * Selection listener that calls copyViews on the owning ConnectionTreeView each time the widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewCopyAction extends SelectionAdapter 
{
	ViewCopyAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Copy views
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.copyViews();
	}
}
