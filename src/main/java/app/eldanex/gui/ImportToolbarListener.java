/*
 * Handles import toolbar clicks by recording a usage event, then letting the window choose an
 * import task.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class ImportToolbarListener extends SelectionAdapter
{
	final AppWindow toolbar;
	
	ImportToolbarListener(final AppWindow toolbar)
	{
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		// Logging comes first, so the click is counted even if choosing the task fails.
		UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.IMPORT.getId());
		toolbar.chooseImportTask();
	}
}
