/*
 * Forwards each selection of the remove tool to the tab, which asks for confirmation and then
 * deletes the selected rows.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSourceListener extends SelectionAdapter {
        final JsonImportTab tab;
        RemoveSourceListener(JsonImportTab tab) {
            super();
            this.tab = tab;
        }
        
        @Override
        public void widgetSelected(SelectionEvent e) {
            tab.removeSelectedSources();
        }
    }
