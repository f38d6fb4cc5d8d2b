/*
 * Gives the unit table's check boxes their state from each ImportUnit's isSelected, so on every
 * refresh a box shows whether its unit takes part. No box is ever shown as grayed.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.dataset.ImportUnit;

/**
 * A unit's check box shows whether it takes part in the run.
 */
final class UnitCheckStateProvider implements ICheckStateProvider {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;

    UnitCheckStateProvider(MainTabComposite tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    @Override
    public boolean isChecked(Object element) {
        return ((ImportUnit) element).isSelected();
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
