/*
 * Handles the schema checkbox. Checking it enables the schema field and copies its text into
 * schemaName. Unchecking it sets schemaName to null, which initContent reads as no schema, while
 * the typed text stays in the field. The listener then refreshes the preview and runs the deferred
 * callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SchemaToggleListener extends SelectionAdapter {
    final SqlExportPage page;

    SchemaToggleListener(SqlExportPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        boolean selection = page.schemaCheck.getSelection();
        page.schemaText.setEnabled(selection);
        if (selection) {
            page.unit.getSqlOptions().schemaName = page.schemaText.getText();
        } else {
            page.unit.getSqlOptions().schemaName = null;
        }

        page.updatePreview();
        page.deferredCallback.run();
    }
}
