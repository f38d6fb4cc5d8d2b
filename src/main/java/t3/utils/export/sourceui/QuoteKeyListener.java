/*
 * On each key release in the quote field, applies the first character as the quote. Any quote
 * edit, even one that clears the field, switches the preset to Custom and rebuilds the preview.
 */
package t3.utils.export.sourceui;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

class QuoteKeyListener extends KeyAdapter {

    final Text quoteText;
    final Combo presetCombo;
    final  CsvFormatPanel owner;

    QuoteKeyListener(final CsvFormatPanel owner, final Text quoteText, final Combo presetCombo) {
        this.owner=owner;
        this.quoteText = quoteText;
        this.presetCombo = presetCombo;
    }

    public void keyReleased(final KeyEvent event) {
        // While a predefined preset is active, the working format is first reset to that preset,
        // so the quote is applied on top of the preset's values.
        if (!owner.settings.getCsvOptions().preset.equals("Custom")) {
            owner.csvFormat = CSVFormat.valueOf(owner.settings.getCsvOptions().preset);
        }
        // With empty text the stored quote stays unchanged, but the preset still becomes Custom.
        if (!quoteText.getText().isEmpty()) {
            char quote = quoteText.getText().charAt(0);
            try {
                owner.csvFormat = owner.csvFormat.withQuote(quote);
            } catch (Exception e) {
                // A rejected quote character clears event.doit and returns before the preset is
                // switched.
                event.doit = false;
                return;
            }
            owner.settings.getCsvOptions().quoteChar = owner.csvFormat.getQuoteCharacter();
        }

        presetCombo.select(presetCombo.indexOf("Custom"));
        owner.settings.getCsvOptions().preset = "Custom";
        owner.updatePreview();
        owner.deferredCallback.run();
    }
}
