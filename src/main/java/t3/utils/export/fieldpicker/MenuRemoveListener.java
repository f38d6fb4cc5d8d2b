/*
 * Listens on the context menu's "Remove custom field" item and calls the picker's
 * removeCustomField on each selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuRemoveListener extends SelectionAdapter {

    final FieldPicker picker;

	MenuRemoveListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.removeCustomField();
	}
}
