/*
 * Maps the first flag combo's position to the collation reader's first flag: positions 1 to 3 set
 * that same number, and position 0, no selection (-1) or any later entry clear it to null.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryModeListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		PrimaryModeListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			int index = tab.firstFlagCombo.getSelectionIndex();
			
			if (index == 1) {
				tab.collationReader.setFirstFlag(1);
			} else if (index == 2) {
				tab.collationReader.setFirstFlag(2);
			} else if (index == 3) {
				tab.collationReader.setFirstFlag(3);
			} else {
				tab.collationReader.setFirstFlag(null);
			}
			
		}
		
	}
