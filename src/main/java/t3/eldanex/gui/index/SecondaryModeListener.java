/*
 * Maps the second flag combo's position to the collation reader's second flag: positions 1, 2 and
 * 3 set that number, while position 0, no selection (-1) or any later entry set null.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryModeListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		SecondaryModeListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			int index = tab.secondFlagCombo.getSelectionIndex();
			
			if (index == 1) {
				tab.collationReader.setSecondFlag(1);
			} else if (index == 2) {
				tab.collationReader.setSecondFlag(2);
			} else if (index == 3) {
				tab.collationReader.setSecondFlag(3);
			} else {
				tab.collationReader.setSecondFlag(null);
			}
			
		}
		
	}
