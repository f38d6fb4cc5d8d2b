/*
 * Label provider for the target collection column, showing each unit's collection name passed
 * through PluralText.nullToEmpty, the same value the column editor starts from.
 */
package t3.eldanex.gui.mapping;

import mongo.utils.PluralText;

class TargetCollectionLabelProvider extends UnitColumnLabelProvider {
  final MigrationFromSqlTab owner;
  final MainTabComposite tab;

  TargetCollectionLabelProvider(final MainTabComposite mainTab, final MigrationFromSqlTab migrationTab) {
    super(mainTab);
    tab = mainTab;
    owner = migrationTab;
  }

  public String getText(final Object element) {
    return PluralText.nullToEmpty(((t3.utils.dataset.ImportUnit)element).getTargetCollection());
  }
}
