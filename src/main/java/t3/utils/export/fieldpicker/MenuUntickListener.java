/*
 * Unticks the picker's selected fields: passing null instead of a single field tells the picker to
 * apply the change to its whole selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Untick selected fields".
 */
class MenuUntickListener extends SelectionAdapter {
    final FieldPicker picker;

    MenuUntickListener(FieldPicker picker) {
        this.picker = picker;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        picker.setTicked(null, false);
    }
}
