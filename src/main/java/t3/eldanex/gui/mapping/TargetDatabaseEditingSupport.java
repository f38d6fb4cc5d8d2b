/*
 * Text editing for the target database column. The cell starts from the unit's database name, and
 * a new name is stored only when the database name validator returns no errors, after which the
 * table and the owner's title are refreshed.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import mongo.utils.NameValidator;
import mongo.utils.PluralText;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.TextEditingSupport;

class TargetDatabaseEditingSupport extends TextEditingSupport {
  final MigrationFromSqlTab owner;
  final MainTabComposite tab;

  TargetDatabaseEditingSupport(final MainTabComposite mainTab, final TableViewer viewer, final MigrationFromSqlTab migrationTab) {
    super(viewer);
    tab = mainTab;
    owner = migrationTab;
  }

  protected Object getValue(final Object element) {
    return PluralText.nullToEmpty(((t3.utils.dataset.ImportUnit)element).getTargetDatabase());
  }

  protected void setValue(final Object element, final Object value) {
    final String name = (String)value;
    final List errors = NameValidator.validateDatabaseName(name);
    // Errors are joined with line breaks into one dialog, and the edit is dropped, leaving the old
    // value in place.
    if (!errors.isEmpty()) {
      Dialogs.showError(tab.owner.getShell(), "Invalid Database Name", String.join("\n", errors));
      return;
    }
    ((t3.utils.dataset.ImportUnit)element).setTargetDatabase(name);
    tab.owner.unitsTable.refresh();
    tab.owner.refreshTitle();
  }
}
