/*
 * Handles a choice in the delimiter combo. "Other" shows and focuses the free-text field; a named
 * entry hides it and applies that delimiter. In both cases the preset becomes Custom and the
 * preview is rebuilt.
 */
package t3.utils.export.sourceui;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvDelimiter;

class DelimiterSelectionListener extends SelectionAdapter {

    final Combo delimiterCombo;
    final  Composite otherOptionsPanel;
    final  Text delimiterText;
    final  Combo presetCombo;
    final  CsvFormatPanel owner;

    DelimiterSelectionListener(final CsvFormatPanel owner, final Combo delimiterCombo, final Composite otherOptionsPanel, final Text delimiterText, final Combo presetCombo) {
        this.owner=owner;
        this.delimiterCombo = delimiterCombo;
        this.otherOptionsPanel = otherOptionsPanel;
        this.delimiterText = delimiterText;
        this.presetCombo = presetCombo;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // With no working format, one is rebuilt from the stored preset name, or for Custom from a
        // new format holding only the stored delimiter.
        if (owner.csvFormat == null) {
            if (owner.settings.getCsvOptions().preset.equals("Custom")) {
                owner.csvFormat = CSVFormat.newFormat(owner.settings.getCsvOptions().delimiter);
            } else {
                owner.csvFormat = CSVFormat.valueOf(owner.settings.getCsvOptions().preset);
            }
        }
        // Choosing "Other" stores no delimiter yet; the delimiter is set when a character is typed
        // into the text field.
        if (delimiterCombo.getText().equals("Other")) {
            otherOptionsPanel.setVisible(true);
            delimiterText.setFocus();
            otherOptionsPanel.requestLayout();
        } else {
            otherOptionsPanel.setVisible(false);
            String desc = delimiterCombo.getText();
            // Maps the selected description back to its CsvDelimiter; a description with no match
            // falls back to COMMA.
            char delimiter = Arrays.stream(CsvDelimiter.values()).filter((d) -> d.getDescription().equals(desc)).findAny().orElse(CsvDelimiter.COMMA).getDelimiter();
            try {
                owner.csvFormat = owner.csvFormat.withDelimiter(delimiter);
            } catch (Exception ex) {
                return;
            }

            owner.settings.getCsvOptions().delimiter = owner.csvFormat.getDelimiter();
        }
        // Any delimiter change means the format no longer matches a predefined preset.
        presetCombo.select(presetCombo.indexOf("Custom"));
        owner.settings.getCsvOptions().preset = "Custom";
        owner.updatePreview();
        owner.deferredCallback.run();
    }
}
