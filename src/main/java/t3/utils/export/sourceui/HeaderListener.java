/*
 * Copies the column-header checkbox state into addColumnHeaders, then rebuilds the panel's preview
 * and runs its deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class HeaderListener extends SelectionAdapter {
    final Button headerCheck;
    final  CsvFormatPanel owner;

    HeaderListener(final CsvFormatPanel owner, final Button headerCheck) {
        this.owner=owner;
        this.headerCheck = headerCheck;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Read at event time, so after each toggle the option matches the checkbox.
        owner.settings.getCsvOptions().addColumnHeaders = headerCheck.getSelection();
        owner.updatePreview();
        owner.deferredCallback.run();
    }
}
