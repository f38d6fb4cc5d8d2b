/*
 * Refreshes the tab's preview whenever the control it is attached to gains focus.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RefreshFocusListener extends FocusAdapter {

		private final IndexEditor tab;
		
		RefreshFocusListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void focusGained(FocusEvent e) {
			tab.refreshPreview();
		}
		
	}
