/*
 * Asks the picker to move its selected field one place up; the picker decides what happens with no
 * field, several fields or the first field selected.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Move up".
 */
class MenuMoveUpListener extends SelectionAdapter {
    final FieldPicker picker;

    MenuMoveUpListener(FieldPicker picker) {
        this.picker = picker;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        picker.moveFieldUp();
    }
}
