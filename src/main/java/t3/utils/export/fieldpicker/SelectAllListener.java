/*
 * Listens on the "Select all" toolbar item and calls the picker's setAllSelected with true on each
 * selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllListener extends SelectionAdapter {
    final FieldPicker picker;

	SelectAllListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.setAllSelected(true);
	}
}
