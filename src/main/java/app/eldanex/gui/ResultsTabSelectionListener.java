/*
 * Selection listener of the results folder: each switch between its tabs marks the results as
 * focused and lays the owning tab out again.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusTarget;

class ResultsTabSelectionListener extends SelectionAdapter {
	final BaseCollectionTab owner;

	ResultsTabSelectionListener(BaseCollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		owner.tabType = FocusTarget.RESULTS_TAB;
		owner.onLayoutChanged();
	}
}
