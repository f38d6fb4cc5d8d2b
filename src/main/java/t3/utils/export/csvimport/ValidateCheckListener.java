/*
 * Copies the checkbox's new state into the tab's validateJson flag on each click and marks the tab
 * dirty, so the next import follows it.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValidateCheckListener extends SelectionAdapter {
        final JsonImportTab tab;
        ValidateCheckListener(JsonImportTab tab) {
            super();
            this.tab = tab;
        }
        
        @Override
        public void widgetSelected(SelectionEvent e) {
            tab.validateJson = tab.validateButton.getSelection();
            tab.markDirty();
        }
    }
