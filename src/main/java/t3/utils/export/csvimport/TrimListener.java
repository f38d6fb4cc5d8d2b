/*
 * Maps the trim combo's text onto two trim flags, then marks the tab changed and reloads the
 * preview rows.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies which spaces are trimmed: none, leading, trailing or all.
 */
class TrimListener extends SelectionAdapter {

    final CsvImportTab tab;

    TrimListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String text = tab.trimCombo.getText();
        // "All" sets both flags, and any text other than the three named ones clears both; for
        // example, "Trailing" gives leading false and trailing true.
        tab.csvOptions.trimLeading = "Leading".equals(text) || "All".equals(text);
        tab.csvOptions.trimTrailing = "Trailing".equals(text) || "All".equals(text);
        tab.markDirty();
        tab.loadPreviewRows();
    }
}
