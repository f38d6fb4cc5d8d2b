/*
 * Shows each import unit's target database in the unit table, with a null database shown as empty
 * text. Colour and tooltip come from UnitColumnLabelProvider, which receives the main tab.
 */
package t3.eldanex.gui.mapping;

import mongo.utils.PluralText;

class TargetDatabaseLabelProvider extends UnitColumnLabelProvider {
  final MigrationFromSqlTab owner;
  final MainTabComposite tab;

  TargetDatabaseLabelProvider(final MainTabComposite mainTab, final MigrationFromSqlTab migrationTab) {
    super(mainTab);
    tab = mainTab;
    owner = migrationTab;
  }

  /**
   * A missing database is shown as empty text.
   */
  public String getText(final Object element) {
    return PluralText.nullToEmpty(((t3.utils.dataset.ImportUnit)element).getTargetDatabase());
  }
}
