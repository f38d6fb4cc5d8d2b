/*
 * Marks the owning import tab as changed whenever a sub-tab is selected, by forwarding each
 * widgetSelected event to the tab's onChanged method.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportTabSelectionListener extends SelectionAdapter {

    final BsonFolderImportTab tab;

    ImportTabSelectionListener(final BsonFolderImportTab tab) {
        super();

        this.tab = tab;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.tab.onChanged();
    }

}
