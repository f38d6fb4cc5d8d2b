/*
 * Selection listener that asks the owning tree view to open its selected collection or view; the
 * event itself is ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollOpenTabAction extends SelectionAdapter 
{
	CollOpenTabAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		owner.openCollectionOrView();
	}
}
