package t3.utils.export.tab;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens the selected units on a double click in the unit tree.
 */
class UnitTreeMouseListener extends MouseAdapter {

    final ExportTab tab;

    UnitTreeMouseListener(ExportTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // Acts on the current selection, not on the position given in the event.
        tab.editSelectedUnits();
    }
}
