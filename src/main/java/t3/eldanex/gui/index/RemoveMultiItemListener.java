/*
 * Menu item handler that asks the tab to remove the selected rows of the multi-field table,
 * reaching the tab through its menu listener.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMultiItemListener extends SelectionAdapter {

		private final RemoveMultiMenuListener master;
		
		RemoveMultiItemListener(RemoveMultiMenuListener master) {
			this.master = master;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			master.tab.removeSelectedMultiFields();
		}
		
	}
