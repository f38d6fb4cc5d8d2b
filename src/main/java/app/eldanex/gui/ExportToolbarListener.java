/*
 * Handles export toolbar clicks by recording a usage event, then handing the export request to the
 * window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import mongo.utils.ToolbarIcon;
import t3.utils.analytics.UsageLogger;

class ExportToolbarListener extends SelectionAdapter
{
	final AppWindow toolbar;
	
	ExportToolbarListener(final AppWindow toolbar)	
	{
		this.toolbar = toolbar;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) 
	{
		// Logged before delegating, so a failing export handler still leaves a usage record.
		UsageLogger.INSTANCE.logClickOnToolbarIcon(ToolbarIcon.EXPORT.getId());
		toolbar.onExportRequested();
	}
}
