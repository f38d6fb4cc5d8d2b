/*
 * Turns the delimiter combo's text into the tab's CSV delimiter, enables the field for another
 * character only when Other is chosen, marks the tab changed and refreshes the preview.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.export.formatoptions.CsvDelimiter;

/**
 * Applies the chosen delimiter; "Other" takes the character typed beside it.
 */
class DelimiterComboListener extends SelectionAdapter {

    final CsvImportTab tab;

    DelimiterComboListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String text = tab.delimiterCombo.getText();
        tab.otherDelimiterText.setEnabled("Other".equals(text));
        // Matching is by description, so a text that no CsvDelimiter describes leaves the
        // delimiter as it was.
        for (CsvDelimiter delimiter : CsvDelimiter.values()) {
            if (delimiter.getDescription().equals(text)) {
                tab.csvOptions.delimiter = delimiter.getDelimiter();
            }
        }
        // Other overrides any match and takes only the first typed character, so typing ";x" gives
        // ';'; while the field is empty, the previous delimiter stays.
        if ("Other".equals(text) && !tab.otherDelimiterText.getText().isEmpty()) {
            tab.csvOptions.delimiter = tab.otherDelimiterText.getText().charAt(0);
        }
        tab.markDirty();
        tab.refreshPreview();
    }
}
