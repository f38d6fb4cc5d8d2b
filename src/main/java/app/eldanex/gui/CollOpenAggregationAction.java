/*
 * Forwards each selection to openAggregationEditor() on the owning ConnectionTreeView; the event
 * is not inspected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollOpenAggregationAction extends SelectionAdapter 
{
	CollOpenAggregationAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;
	
	// open Aggregation Framework Editor
	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Called on the view itself rather than on its appWindow.
		owner.openAggregationEditor();
	}
}
