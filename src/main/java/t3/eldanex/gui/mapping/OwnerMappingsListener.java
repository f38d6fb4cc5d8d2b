/*
 * Selection handler that opens the mappings through the page's dialog each time the widget is
 * selected.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerMappingsListener extends SelectionAdapter {
  final MappingsPage owner;

  OwnerMappingsListener(final MappingsPage page) {
    owner = page;
  }

  public void widgetSelected(final SelectionEvent event) {
    owner.dialog.openMappings();
  }
}
