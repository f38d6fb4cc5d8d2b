package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens a shell for the selection; behaves the same as
 * BucketOpenShellAction.
 */
class CollFolderOpenShellAction extends SelectionAdapter 
{
	CollFolderOpenShellAction(ConnectionTreeView viewer)
	{
		super();
		
		this.owner = viewer;
	}
	
	final ConnectionTreeView owner;

	@Override
	public void widgetSelected(SelectionEvent event) 
	{
		// Same openShellForSelection call as the bucket open-shell entries; the event is never
		// read.
		owner.openShellForSelection();
	}
}
