package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens the index editor for the node selected in the tree (Modify Index).
 */
class IndexModifyAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	IndexModifyAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		// The selected node is read at click time and passed as is to the index editor.
		shell.appWindow.editIndex(shell.appWindow.getSelectedItemNode());
	}
}
