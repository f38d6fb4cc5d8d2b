/*
 * Selection listener that calls compareSelection on the owning tree view's application window; the
 * selection event is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysCollCompareAction extends SelectionAdapter 
{
	SysCollCompareAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		owner.appWindow.compareSelection();
	}
}
