/*
 * Selection handler that asks the migration tab to rebuild on each selection, without using the
 * event's details.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerRebuildListener extends SelectionAdapter {
  final MigrationFromSqlTab owner;

  OwnerRebuildListener(final MigrationFromSqlTab tab) {
    owner = tab;
  }

  public void widgetSelected(final SelectionEvent event) {
    owner.rebuild();
  }
}
