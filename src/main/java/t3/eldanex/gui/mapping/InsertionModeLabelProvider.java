/*
 * Label provider for the insertion-mode column: each row element is cast to an import unit and
 * shown as its mode's long description.
 */
package t3.eldanex.gui.mapping;

class InsertionModeLabelProvider extends UnitColumnLabelProvider {
  final MigrationFromSqlTab owner;
  final MainTabComposite tab;

  InsertionModeLabelProvider(final MainTabComposite mainTab, final MigrationFromSqlTab migrationTab) {
    super(mainTab);
    tab = mainTab;
    owner = migrationTab;
  }

  public String getText(final Object element) {
    return ((t3.utils.dataset.ImportUnit)element).getInsertionMode().toLongDescription();
  }
}
