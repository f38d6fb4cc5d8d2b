/*
 * Recomputes the enabled state of each context menu item every time the menu opens, using the
 * picker's current selection. Add is always enabled. Remove needs a non-empty selection made only
 * of custom fields. The moves need exactly one field, tick needs a selection that is not all
 * ticked, and untick needs at least one ticked field.
 */
package t3.utils.export.fieldpicker;

import java.util.Iterator;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Enables the field context menu items for the selection when the menu opens: remove only for
 * custom fields, moves for a single field, tick and untick as the selection's state allows.
 */
class ContextMenuStateListener extends MenuAdapter {
    final FieldPicker picker;
    final MenuItem addItem;
    final MenuItem removeItem;
    final MenuItem moveUpItem;
    final MenuItem moveDownItem;
    final MenuItem tickItem;
    final MenuItem untickItem;

    ContextMenuStateListener(FieldPicker picker, MenuItem addItem, MenuItem removeItem, MenuItem moveUpItem, MenuItem moveDownItem, MenuItem tickItem, MenuItem untickItem) {
        this.picker = picker;
        this.addItem = addItem;
        this.removeItem = removeItem;
        this.moveUpItem = moveUpItem;
        this.moveDownItem = moveDownItem;
        this.tickItem = tickItem;
        this.untickItem = untickItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        int count = picker.getSelectedItems().size();
        // Starting from count > 0 makes an empty selection count as not all custom, so remove
        // stays disabled when nothing is selected.
        boolean allCustom = count > 0;
        boolean anyTicked = false;
        // Every selected item is cast to FieldEntry; any other type throws ClassCastException.
        for (Iterator<?> it = picker.getSelectedItems().iterator(); it.hasNext(); ) {
            FieldEntry field = (FieldEntry) it.next();
            allCustom &= field.isCustom();
            anyTicked |= field.isTicked();
        }
        addItem.setEnabled(true);
        removeItem.setEnabled(allCustom);
        moveUpItem.setEnabled(count == 1);
        moveDownItem.setEnabled(count == 1);
        tickItem.setEnabled(count > 0 && !picker.areAllSelectedTicked());
        untickItem.setEnabled(anyTicked);
    }
}
