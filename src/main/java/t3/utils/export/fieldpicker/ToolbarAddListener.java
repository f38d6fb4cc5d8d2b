/*
 * Listens on the toolbar's "Add custom field" item and calls the picker's addCustomField on each
 * selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarAddListener extends SelectionAdapter {
    final FieldPicker picker;

    ToolbarAddListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.addCustomField();
	}
}
