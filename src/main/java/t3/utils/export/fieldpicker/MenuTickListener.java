/*
 * Ticks the picker's selected fields: passing null instead of a single field tells the picker to
 * apply the tick to its whole selection.
 */
package t3.utils.export.fieldpicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Tick selected fields".
 */
class MenuTickListener extends SelectionAdapter {
    final FieldPicker picker;

    MenuTickListener(FieldPicker picker) {
        this.picker = picker;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        picker.setTicked(null, true);
    }
}
