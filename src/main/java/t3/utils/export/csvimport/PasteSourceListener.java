/*
 * Forwards each selection of the paste tool to the tab, which appends one row whose data is read
 * from the clipboard.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteSourceListener extends SelectionAdapter {
        final JsonImportTab tab;
        PasteSourceListener(JsonImportTab tab) {
            super();
            this.tab = tab;
        }
        
        @Override
        public void widgetSelected(SelectionEvent e) {
            tab.addSourceFromClipboard();
        }
    }
