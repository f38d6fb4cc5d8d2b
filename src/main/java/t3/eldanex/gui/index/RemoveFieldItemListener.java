/*
 * Menu item handler that asks the tab to remove the field table's selected field, reaching the tab
 * through its menu listener.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldItemListener extends SelectionAdapter {

		private final RemoveFieldMenuListener master;
		
		RemoveFieldItemListener(RemoveFieldMenuListener master) {
			this.master = master;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			master.tab.removeSelectedField();
		}
		
	}
