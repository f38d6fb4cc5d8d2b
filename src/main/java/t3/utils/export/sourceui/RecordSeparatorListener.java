/*
 * Handles a choice in the record separator combo. It switches the preset to Custom, applies the
 * chosen separator to the working format and stores whether it is the Unix one.
 */
package t3.utils.export.sourceui;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.CsvRecordSeparator;

class RecordSeparatorListener extends SelectionAdapter {
    final Combo presetCombo ;
    final Combo separatorCombo;
    final  CsvRecordSeparator defaultSeparator;
    final  CsvFormatPanel owner;


    RecordSeparatorListener(final CsvFormatPanel owner, final Combo presetCombo, final Combo separatorCombo, final CsvRecordSeparator defaultSeparator) {
        this.owner=owner;
        this.presetCombo = presetCombo;
        this.separatorCombo = separatorCombo;
        this.defaultSeparator = defaultSeparator;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // With no working format, one is rebuilt from the stored preset name before the separator
        // is applied.
        if (owner.csvFormat == null) {
            owner.csvFormat = CSVFormat.valueOf(owner.settings.getCsvOptions().preset);
        }

        presetCombo.select(presetCombo.indexOf("Custom"));
        owner.settings.getCsvOptions().preset = "Custom";
        String desc = separatorCombo.getText();
        // Maps the selected description back to its enum; with no match, it uses defaultSeparator,
        // the entry selected when the panel was built.
        String separator = Arrays.stream(CsvRecordSeparator.values()).filter((d) -> d.getDescription().equals(desc)).findAny().orElse(defaultSeparator).getSeparator();
        owner.csvFormat = owner.csvFormat.withRecordSeparator(separator);
        // True only when the chosen separator equals UNIX_LF's; every other choice stores false.
        owner.settings.getCsvOptions().unixLineSeparator = separator.equals(CsvRecordSeparator.UNIX_LF.getSeparator());
        owner.updatePreview();
        owner.deferredCallback.run();
    }
}
