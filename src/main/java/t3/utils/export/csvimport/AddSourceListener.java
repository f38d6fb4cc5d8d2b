/*
 * Forwards each selection of the add-source tool to the owning JSON import tab, which opens the
 * file dialog and appends rows.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSourceListener extends SelectionAdapter {
        final JsonImportTab tab;
        AddSourceListener(JsonImportTab tab) {
            super();
            this.tab = tab;
        }
        
        @Override
        public void widgetSelected(SelectionEvent e) {
            tab.addSourceFiles();
        }
    }
