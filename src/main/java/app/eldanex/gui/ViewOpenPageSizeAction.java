/*
 * Selection listener holding one connection tree view; each widget selection calls the view's
 * updateView method and nothing else.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewOpenPageSizeAction extends SelectionAdapter 
{
	ViewOpenPageSizeAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.updateView();
	}
}
