/*
 * Writes the type combo's choice to the collation reader: the first entry clears the type to null,
 * any other stores the entry's text in lower case, so "Text" would be stored as "text".
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexTypeListener extends SelectionAdapter {
	
	
	private final IndexEditor tab;
		
	IndexTypeListener(IndexEditor tab) {
			this.tab = tab;
	}
		
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			int index = tab.typeCombo.getSelectionIndex();
			
			if (index == 0) {
				tab.collationReader.setType(null);
			} else {
				tab.collationReader.setType(tab.typeCombo.getText().toLowerCase());
			}
		}
		
	}
