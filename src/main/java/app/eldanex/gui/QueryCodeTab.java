/*
 * Query Code panel of a collection tab, made with the owner's QueryCodeSelectionListener. When its
 * results get focus it sets the owner's tabType to RESULTS_TAB, so traverseNext and
 * traversePrevious page through the results folder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.querycode.QueryCodeBase;
import t3.utils.gui.FocusTarget;

class QueryCodeTab extends QueryCodeBase {
	final BaseCollectionTab owner;

	QueryCodeTab(BaseCollectionTab owner, Composite composite, int style, SelectionAdapter queryCodeSelectionListener) {
		super(composite, style, queryCodeSelectionListener);
		this.owner = owner;
	}

	@Override
	public void onResultsFocused() {
		owner.tabType = FocusTarget.RESULTS_TAB;
	}
}
