/*
 * On selection, enables the partial expression text exactly when the partial checkbox is checked,
 * and warns when both partial and sparse are checked; neither box is changed.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

class SparseOptionListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		SparseOptionListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			tab.partialExpressionText.setEnabled(tab.partialCheckbox.getSelection());
			
			
			if (tab.partialCheckbox.getSelection() && tab.sparseCheckbox.getSelection()) {
				Dialogs.showWarning(tab.getShell(), "Partial Index", 
						"You also have the \"sparse\" option selected."
						+"\n\nPlease note that you cannot combine sparse and partial indices.");
			}
		}
		
	}
