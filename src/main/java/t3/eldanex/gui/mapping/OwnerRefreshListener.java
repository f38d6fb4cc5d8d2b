/*
 * Selection handler that shows the migration tab's tutorial and then switches its tab folder to
 * the tutorial tab.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerRefreshListener extends SelectionAdapter {
  final MigrationFromSqlTab owner;

  OwnerRefreshListener(final MigrationFromSqlTab tab) {
    owner = tab;
  }

  public void widgetSelected(final SelectionEvent event) {
    owner.showTutorial();
    owner.tabFolder.setSelection(owner.tutorialTab);
  }
}
