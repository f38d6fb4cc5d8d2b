/*
 * Selection listener that opens the aggregation editor by calling openAggregationEditor on the
 * owning ConnectionTreeView.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SysCollOpenAggregationAction extends SelectionAdapter 
{
	final ConnectionTreeView shell;
	
	SysCollOpenAggregationAction(final ConnectionTreeView shell)
	{
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		shell.openAggregationEditor();
	}
}
