/*
 * Copies the control-character checkbox into the tab's unescape option, marks the tab changed and
 * reloads the preview rows, since string values are unescaped when each row becomes a document.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies whether escaped control characters are unescaped.
 */
class EscapeButtonListener extends SelectionAdapter {

    final CsvImportTab tab;

    EscapeButtonListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.csvOptions.unescapeControlChars = tab.escapeControlButton.getSelection();
        tab.markDirty();
        tab.loadPreviewRows();
    }
}
