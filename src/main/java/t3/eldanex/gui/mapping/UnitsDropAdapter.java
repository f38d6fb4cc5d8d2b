/*
 * Reorders the job's units when one is dropped on another row of the unit table. The drop data is
 * the moved unit's index as text, and the list is changed in place before the table and the title
 * are refreshed.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.dataset.ImportUnit;

/**
 * Moves a dragged unit before or after the unit it is dropped on.
 */
final class UnitsDropAdapter extends ViewerDropAdapter {
    final MainTabComposite tab;

    UnitsDropAdapter(MainTabComposite tab, Viewer viewer) {
        super(viewer);
        this.tab = tab;
    }

    @Override
    public boolean performDrop(Object data) {
        List<ImportUnit> units = tab.owner.job.getUnits();
        ImportUnit moved = units.get(Integer.parseInt((String) data));
        ImportUnit target = (ImportUnit) getCurrentTarget();
        if (target == null || target == moved) {
            return false;
        }
        // The unit is removed before the target's index is looked up, so the index refers to the
        // shortened list. With A, B, C, moving A after C gives B, C, then index 1 + 1 = 2, so the
        // result is B, C, A.
        units.remove(moved);
        int index = units.indexOf(target) + (getCurrentLocation() == LOCATION_BEFORE ? 0 : 1);
        units.add(index, moved);
        tab.owner.unitsTable.refresh();
        tab.owner.refreshTitle();
        return true;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData type) {
        return target instanceof ImportUnit && TextTransfer.getInstance().isSupportedType(type);
    }
}
