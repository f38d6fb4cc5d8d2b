/*
 * Re-applies basic mode to the tab when selected, but only while the tab reports basic mode; in
 * any other mode the click is ignored.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyIfValidListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		ApplyIfValidListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (tab.isBasicMode()) {
				tab.applyBasicMode();
			}
		}
		
	}
