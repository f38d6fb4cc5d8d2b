/*
 * Passes every selection of the header checkbox to the owning tab's onHeaderToggled; the event
 * itself is never read.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reads the header checkbox into the options.
 */
class HeaderButtonListener extends SelectionAdapter {

    final CsvImportTab tab;

    HeaderButtonListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.onHeaderToggled();
    }
}
