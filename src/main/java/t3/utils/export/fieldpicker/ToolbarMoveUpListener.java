/*
 * Listens on the toolbar's move-up item and calls the picker's moveFieldUp on each selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarMoveUpListener extends SelectionAdapter {
    final FieldPicker picker;

	ToolbarMoveUpListener(FieldPicker picker) {
		super();
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.moveFieldUp();
	}
}
