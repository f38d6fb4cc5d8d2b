/*
 * Refreshes the tab's preview each time the watched control gains focus; losing focus does
 * nothing.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class IndexFocusListener extends FocusAdapter {

		private final IndexEditor tab;
		
		IndexFocusListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void focusGained(FocusEvent e) {
		
			tab.refreshPreview();
		}
		
	}
