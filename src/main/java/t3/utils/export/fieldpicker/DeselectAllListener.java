/*
 * Listens on the "Deselect all" toolbar item and calls the picker's setAllSelected with false on
 * each selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeselectAllListener extends SelectionAdapter {
    final FieldPicker picker;

	DeselectAllListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.setAllSelected(false);
	}
}
