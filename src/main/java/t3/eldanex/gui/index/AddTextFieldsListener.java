/*
 * Opens a field picker over the tab's field catalog and, when it closes with OK (return code 0),
 * turns each chosen field into an index key on the tab.
 */
package t3.eldanex.gui.index;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.gui.dialogs.FieldSelectionDialog;

class AddTextFieldsListener extends SelectionAdapter {
	
	private final IndexEditor tab;
	
	AddTextFieldsListener(IndexEditor tab) {
		this.tab = tab;
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		FieldSelectionDialog d = new FieldSelectionDialog(tab.getShell(), tab.fieldCatalog);
		
		if (d.open() == 0) {
			for (DocumentValue selected : (List<DocumentValue>) d.getSelectedFields()) {
				if (selected.getType() == FieldType.ALL_TEXT_FIELDS) {
					//the $** key indexes all text fields
					tab.addIndexKey("$**", "text");
				} else {
					// Any other field is added by its path with the ascending type.
					tab.addIndexKey(selected.getFieldPath(), "ascending");
				}
			}
		}
	}

}
