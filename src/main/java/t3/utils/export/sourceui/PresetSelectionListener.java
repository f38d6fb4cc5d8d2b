/*
 * Handles a choice in the preset combo. It takes the chosen predefined CSVFormat, or for Custom
 * the panel's working format, and syncs the delimiter, Other field, quote and separator widgets to
 * it. It then copies that format's delimiter, line-separator flag and quote character into the CSV
 * options.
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
import t3.utils.export.formatoptions.CsvRecordSeparator;

class PresetSelectionListener extends SelectionAdapter {

    final Combo presetCombo;
    final Text delimiterText;
    final Combo delimiterCombo;
    final Composite otherOptionsPanel;
    final Text quoteText;
    final Combo separatorCombo;
    final  CsvFormatPanel owner;
    PresetSelectionListener(final CsvFormatPanel owner, final Combo presetCombo, final Text delimiterText, final Combo delimiterCombo, final Composite otherOptionsPanel, final Text quoteText, final Combo separatorCombo) {
        this.owner=owner;
        this.presetCombo = presetCombo;
        this.delimiterText = delimiterText;
        this.delimiterCombo = delimiterCombo;
        this.otherOptionsPanel = otherOptionsPanel;
        this.quoteText = quoteText;
        this.separatorCombo = separatorCombo;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The previous preset is kept so the working format can be rebuilt from it if Custom is
        // chosen while no working format exists.
        String prevPreset = owner.settings.getCsvOptions().preset;
        String newPreset = presetCombo.getText();
        owner.settings.getCsvOptions().preset = newPreset;
        CSVFormat csvFormat;
        if (newPreset.equals("Custom")) {
            if (owner.csvFormat == null) {
                owner.csvFormat = CSVFormat.valueOf(prevPreset);
            }

            csvFormat = owner.csvFormat;
        } else {
            // Combo entries other than Custom are CSVFormat.Predefined names, so valueOf resolves
            // them. The working format itself is left unchanged here; only the widgets and options
            // take the preset's values.
            csvFormat = CSVFormat.valueOf(presetCombo.getText());
            // Clears any earlier Other text; it is refilled below only if the preset's delimiter
            // has no CsvDelimiter entry.
            delimiterText.setText("");
        }

        // Same matching as at build time: no CsvDelimiter with this character selects "Other" and
        // shows the character, and a match hides the Other panel.
        CsvDelimiter selectedDelimiter = Arrays.stream(CsvDelimiter.values()).filter((d) -> d.getDelimiter() == csvFormat.getDelimiter()).findAny().orElse(null);
        if (selectedDelimiter == null) {
            delimiterCombo.select(delimiterCombo.indexOf("Other"));
            otherOptionsPanel.setVisible(true);
            delimiterText.setText(Character.toString(csvFormat.getDelimiter()));
        } else {
            otherOptionsPanel.setVisible(false);
            delimiterCombo.select(delimiterCombo.indexOf(selectedDelimiter.getDescription()));
        }

        // A preset without a quote character shows as empty text.
        quoteText.setText(csvFormat.getQuoteCharacter() == null ? "" : String.valueOf(csvFormat.getQuoteCharacter()));
        // Only "\r\n" maps to the Windows entry; any other separator is shown as the Unix entry.
        CsvRecordSeparator separator = csvFormat.getRecordSeparator().equals("\r\n") ? CsvRecordSeparator.WINDOWS_LF : CsvRecordSeparator.UNIX_LF;
        separatorCombo.select(separatorCombo.indexOf(separator.getDescription()));
        owner.settings.getCsvOptions().delimiter = csvFormat.getDelimiter();
        // True only when the separator is exactly "\n", so a "\r\n" preset stores false.
        owner.settings.getCsvOptions().unixLineSeparator = csvFormat.getRecordSeparator().equals("\n");
        // Stored as is, so a preset without a quote stores null.
        owner.settings.getCsvOptions().quoteChar = csvFormat.getQuoteCharacter();
        owner.updatePreview();
        owner.deferredCallback.run();
    }
}
