/*
 * Editing support for the source column that, when activated, opens the owner's currently selected
 * units rather than acting on the clicked element.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ActionEditingSupport;

class SourceEditingSupport extends ActionEditingSupport {
  final MigrationFromSqlTab owner;
  final MainTabComposite tab;

  SourceEditingSupport(final MainTabComposite mainTab, final ColumnViewer viewer, final MigrationFromSqlTab migrationTab) {
    super(viewer);
    tab = mainTab;
    owner = migrationTab;
  }

  protected void performAction(final Object element) {
    tab.owner.openSelectedUnits();
  }
}
