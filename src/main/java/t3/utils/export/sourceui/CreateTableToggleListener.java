/*
 * Copies the CREATE TABLE checkbox into the SQL options. Unchecking it forces dropTable and
 * primaryKey off and disables their checkboxes. Checking it again restores both flags from their
 * checkboxes, which keep their ticks while disabled. The listener then refreshes the preview and
 * runs the page's deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateTableToggleListener extends SelectionAdapter {
    final SqlExportPage page;

    CreateTableToggleListener(SqlExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        boolean selection = page.createTableCheck.getSelection();
        page.unit.getSqlOptions().createTable = selection;
        if (!selection) {
            page.unit.getSqlOptions().dropTable = false;
            page.unit.getSqlOptions().primaryKey = false;
        } else {
            page.unit.getSqlOptions().dropTable = page.dropTableCheck.getSelection();
            page.unit.getSqlOptions().primaryKey = page.primaryKeyCheck.getSelection();
        }

        page.dropTableCheck.setEnabled(selection);
        page.primaryKeyCheck.setEnabled(selection);
        page.updatePreview();
        page.deferredCallback.run();
    }
}
