/*
 * Asks the picker to move its selected field one place down; the picker decides what happens with
 * no field, several fields or the last field selected.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Move down".
 */
class MenuMoveDownListener extends SelectionAdapter {
    final FieldPicker picker;

    MenuMoveDownListener(FieldPicker picker) {
        this.picker = picker;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        picker.moveFieldDown();
    }
}
