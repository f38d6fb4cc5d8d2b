/*
 * Adds flag value 128 in the collation reader for the field held by the first selected row of the
 * field table, then refreshes the index viewer and the tab's controls; with no selection it does
 * nothing.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentValue;

class FirstFlagListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		FirstFlagListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			TableItem[] selection = tab.fieldTable.getSelection();
			
			if (selection == null || selection.length == 0)
				return;
			
			tab.collationReader.addFlag((DocumentValue)selection[0].getData(), 128);
			tab.indexViewer.refresh(true);
			
			tab.updateControls();
		}
		
	}
