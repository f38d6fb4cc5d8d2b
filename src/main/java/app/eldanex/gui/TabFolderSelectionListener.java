/*
 * Listener on the results folder. Selecting Explain calls runFindQuery unless the panel already
 * shows a plan from showPlan and no query has run since. Selecting Query Code is only logged.
 */
package app.eldanex.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageLogger;

class TabFolderSelectionListener extends SelectionAdapter {
	final CTabFolder folder;
	final BaseCollectionTab owner;

	TabFolderSelectionListener(BaseCollectionTab owner, CTabFolder folder) {
		this.owner = owner;
		this.folder = folder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (folder.getSelection() != null && folder.getSelection().getControl() == owner.explainTab) {
			// explainStale is true right after showPlan and false after each query run, so
			// reopening Explain reruns the query only after the query has changed.
			if (!owner.explainStale) {
				owner.runFindQuery();
			}
		}

		if (folder.getSelection() != null && folder.getSelection().getControl() == owner.queryCodeTab) {
			UsageLogger.INSTANCE.logOpenedQueryCodeTab("Collection tab");
		}
	}
}
