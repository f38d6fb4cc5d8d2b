package t3.eldanex.gui.index;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.gui.dialogs.FieldSelectionDialog;

/**
 * Lets the user pick weighted fields, temporarily offering an all-text-fields placeholder.
 */
class AddAllTextListener extends SelectionAdapter {
	
		private final IndexEditor tab;
		
		AddAllTextListener(IndexEditor tab) {
			this.tab = tab;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			//add the all text placeholder to the field catalog
			tab.fieldCatalog.addPlaceholder("$** (all text fields)");
			
			FieldSelectionDialog d = new WeightedFieldDialog(tab.getShell(), tab.fieldCatalog);
			
			//remove the placeholder before reloading the table
			int result = d.open();
			// Removed on every dialog outcome so the placeholder never stays in the catalog; the
			// label must match the added one exactly.
			tab.fieldCatalog.remove(new DocumentValue("$** (all text fields)", FieldType.ALL_TEXT_FIELDS));
			
			if (result == 0) {
				for (DocumentValue field : (List<DocumentValue>) d.getSelectedFields()) {
					String path = field.getFieldPath();
					
					// Chosen fields not weighted yet are added to the text weights.
					if (!tab.collationReader.containsWeight(path)) {
						tab.collationReader.addWeight(path);
					}

				}
			}
			
			// Refreshed even on cancel, since the catalog changed either way.
			tab.refreshFields();
			tab.updateControls();
		}
		
	}
