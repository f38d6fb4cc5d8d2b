/*
 * Applies the format picked in the SQL format combo. The combo index is mapped to
 * SqlFormat.availableExportFormats(), whose order matches the combo items. The chosen format is
 * stored in the options and handed to the table mapper. The listener then reformats the table
 * name, refreshes the preview and runs the deferred callback.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.sqlnosql.SqlFormat;

class FormatSelectionListener extends SelectionAdapter {
    final Combo formatCombo;
    final SqlExportPage page;

    FormatSelectionListener(SqlExportPage page, Combo formatCombo) {
        this.page = page;
        this.formatCombo = formatCombo;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        int selectionIndex = formatCombo.getSelectionIndex();
        // Clamp, since the index is -1 when nothing is selected
        SqlFormat format = SqlFormat.availableExportFormats().get(Math.max(0, Math.min(SqlFormat.availableExportFormats().size()-1, selectionIndex)));
        // Worked example of the clamp: an index of -1 yields index 0, the first format. With three
        // formats, an index of 5 would yield index 2.
        page.unit.getSqlOptions().sqlFormat = format;
        page.tableMapper.setSqlFormat(format);
        page.updateTableNameText();
        page.updatePreview();
        page.deferredCallback.run();
    }
}
