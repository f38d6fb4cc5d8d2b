/*
 * On each key release in the Other delimiter field, applies the typed character to the panel's
 * working format and CSV options, then rebuilds the preview.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

class DelimiterKeyListener extends KeyAdapter {
    final Text delimiterText;
    final  CsvFormatPanel owner;
    DelimiterKeyListener( CsvFormatPanel owner, Text delimiterText) {
        this.owner=owner;
        this.delimiterText = delimiterText;
    }

    /**
     * Empty text changes nothing. Only charAt(0) counts, so typing "ab" sets 'a'. If withDelimiter
     * throws, event.doit is cleared and nothing is stored or refreshed.
     */
    public void keyReleased(final KeyEvent event) {
        if (!delimiterText.getText().isEmpty()) {
            char delimiter = delimiterText.getText().charAt(0);
            try {
                owner.csvFormat = owner.csvFormat.withDelimiter(delimiter);
            } catch (Exception e) {
                event.doit = false;
                return;
            }
            owner.settings.getCsvOptions().delimiter = owner.csvFormat.getDelimiter();
            owner.updatePreview();
            owner.deferredCallback.run();
        }

    }
}
