/*
 * On selection, asks the tab to remove the currently selected field, the same call the context
 * menu's Remove Field item makes.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		ResetSelectionListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			tab.removeSelectedField();
		}
		
	}
