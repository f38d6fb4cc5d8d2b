/*
 * Copies the DROP TABLE checkbox into the SQL options, then refreshes the preview and runs the
 * deferred callback. This checkbox is disabled while CREATE TABLE is off.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropTableToggleListener extends SelectionAdapter {
    final SqlExportPage page;

    DropTableToggleListener(SqlExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        page.unit.getSqlOptions().dropTable = page.dropTableCheck.getSelection();
        page.updatePreview();
        page.deferredCallback.run();
    }
}
