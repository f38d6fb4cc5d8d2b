/*
 * Text editing for the target collection column. The cell starts from the unit's collection name,
 * and an edit is stored only when the collection name validator reports no errors, after which the
 * table and the owner's title are refreshed.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import mongo.utils.NameValidator;
import mongo.utils.PluralText;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.TextEditingSupport;

class TargetCollectionEditingSupport extends TextEditingSupport {
  final MigrationFromSqlTab owner;
  final MainTabComposite tab;

  TargetCollectionEditingSupport(final MainTabComposite mainTab, final TableViewer viewer, final MigrationFromSqlTab migrationTab) {
    super(viewer);
    tab = mainTab;
    owner = migrationTab;
  }

  protected Object getValue(final Object element) {
    return PluralText.nullToEmpty(((t3.utils.dataset.ImportUnit)element).getTargetCollection());
  }

  protected void setValue(final Object element, final Object value) {
    final String name = (String)value;
    final List errors = NameValidator.validateCollectionName(name);
    // On any error the messages are shown one per line in a dialog, and the unit keeps its old
    // name.
    if (!errors.isEmpty()) {
      Dialogs.showError(tab.owner.getShell(), "Invalid Collection Name", String.join("\n", errors));
      return;
    }
    ((t3.utils.dataset.ImportUnit)element).setTargetCollection(name);
    tab.owner.unitsTable.refresh();
    tab.owner.refreshTitle();
  }
}
