/*
 * Adds flag value 1024 for the field in the first selected row of the field table, then refreshes
 * the index viewer and tab controls; an empty selection leaves everything untouched.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentValue;

class SecondFlagListener extends SelectionAdapter {

		private final IndexEditor tab;
		
		SecondFlagListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			TableItem[] selection = tab.fieldTable.getSelection();
			
			if (selection == null || selection.length == 0)
				return;
			
			tab.collationReader.addFlag((DocumentValue)selection[0].getData(), 1024);
			tab.indexViewer.refresh(true);
			
			tab.updateControls();
		}
		
	}
