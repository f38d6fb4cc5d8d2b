/*
 * On selection it refreshes the tab's preview and does nothing else.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RebuildListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		RebuildListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			tab.refreshPreview();
		}
		
	}
