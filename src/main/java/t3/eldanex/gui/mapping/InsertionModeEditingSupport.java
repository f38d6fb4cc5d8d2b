/*
 * Lets a unit's insertion mode be picked from a read-only combo in the units table. Combo
 * positions equal the ordinals of ExportInsertionMethod, so getValue and setValue convert between
 * a mode and its index. A new choice refreshes the owner's units table and title.
 */
package t3.eldanex.gui.mapping;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import t3.utils.dataset.ImportUnit;
import t3.utils.export.ExportInsertionMethod;

/**
 * Chooses a unit's insertion mode from a combo.
 */
final class InsertionModeEditingSupport extends EditingSupport {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;
    private final ComboBoxCellEditor editor;

    InsertionModeEditingSupport(MainTabComposite tab, TableViewer viewer, MigrationFromSqlTab owner) {
        super(viewer);
        this.tab = tab;
        this.owner = owner;
        // Items are built in the enum's declared order, which keeps item i matched to ordinal i in
        // both directions.
        editor = new ComboBoxCellEditor(viewer.getTable(), Arrays.stream(ExportInsertionMethod.values())
                .map(ExportInsertionMethod::toLongDescription).toArray(String[]::new), SWT.READ_ONLY);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        // The current mode's ordinal selects its combo item.
        return ((ImportUnit) element).getInsertionMode().ordinal();
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // -1 comes back when no item is selected, and the unit is then left unchanged.
        if (index >= 0) {
            ((ImportUnit) element).setInsertionMode(ExportInsertionMethod.values()[index]);
            owner.unitsTable.refresh();
            owner.refreshTitle();
        }
    }
}
