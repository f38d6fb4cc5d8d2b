/*
 * Selection listener that calls the tree view's openSqlTab each time it fires; the event itself is
 * not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DbOpenSqlAction extends SelectionAdapter 
{
	DbOpenSqlAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// Open SQL tab
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		owner.openSqlTab();
	}
}
