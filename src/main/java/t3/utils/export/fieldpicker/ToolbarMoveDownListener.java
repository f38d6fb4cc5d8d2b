/*
 * Listens on the toolbar's move-down item and calls the picker's moveFieldDown on each selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarMoveDownListener extends SelectionAdapter {
    final FieldPicker picker;

	ToolbarMoveDownListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.moveFieldDown();
	}
}
