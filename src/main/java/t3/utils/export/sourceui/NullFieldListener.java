/*
 * Copies the null-field checkbox state into nullFieldsEmpty, then rebuilds the panel's preview and
 * runs its deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class NullFieldListener extends SelectionAdapter {

    final Button nullFieldCheck;
    final  CsvFormatPanel owner;

    NullFieldListener(final CsvFormatPanel owner, final Button nullFieldCheck) {
        this.owner=owner;
        this.nullFieldCheck = nullFieldCheck;
    }

    @Override
    public void widgetSelected( SelectionEvent e) {
        // Read at event time, so after each toggle the option matches the checkbox.
        owner.settings.getCsvOptions().nullFieldsEmpty = this.nullFieldCheck.getSelection();
        owner.updatePreview();
        owner.deferredCallback.run();
    }
}
