/*
 * Copies the escape checkbox state into escapeControlChars, then rebuilds the panel's preview and
 * runs its deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EscapeListener extends SelectionAdapter {
    final Button escapeCheck;
    final  CsvFormatPanel owner;

    EscapeListener(final CsvFormatPanel owner, final Button escapeCheck) {
        this.owner=owner;
        this.escapeCheck = escapeCheck;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // Read at event time, so after each toggle the option matches the checkbox.
        owner.settings.getCsvOptions().escapeControlChars = this.escapeCheck.getSelection();
        owner.updatePreview();
        owner.deferredCallback.run();
    }
}
