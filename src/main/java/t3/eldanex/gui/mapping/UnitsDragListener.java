package t3.eldanex.gui.mapping;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

import t3.utils.dataset.ImportUnit;

/**
 * Drags the selected unit within the unit table; the data is its position in the job.
 */
final class UnitsDragListener extends DragSourceAdapter {
    final MainTabComposite tab;

    UnitsDragListener(MainTabComposite tab) {
        this.tab = tab;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // Only a single selected unit can be dragged, which is what lets dragSetData take element
        // 0.
        event.doit = tab.owner.getSelectedUnits().size() == 1;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        ImportUnit unit = (ImportUnit) tab.owner.getSelectedUnits().get(0);
        // The unit's index in the job list, as text, is what UnitsDropAdapter parses back.
        event.data = String.valueOf(tab.owner.job.getUnits().indexOf(unit));
    }
}
