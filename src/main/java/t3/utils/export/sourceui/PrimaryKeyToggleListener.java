/*
 * Copies the primary-key checkbox into the SQL options, refreshes the preview and runs the
 * deferred callback. This checkbox is disabled while CREATE TABLE is off.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryKeyToggleListener extends SelectionAdapter {
    final SqlExportPage page;

    PrimaryKeyToggleListener(SqlExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        page.unit.getSqlOptions().primaryKey = page.primaryKeyCheck.getSelection();
        page.updatePreview();
        page.deferredCallback.run();
    }
}
