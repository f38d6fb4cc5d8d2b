package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates exporting the selection; behaves the same as
 * DbExportAction.
 */
class BucketExportAction extends SelectionAdapter 
{
	BucketExportAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// The same exportSelection call serves the collection export and both folder export
		// entries.
		owner.exportSelection();
	}
}
