/*
 * On each selection in the mapping table, finds the column by the field name in the row's first
 * cell and asks the tab how many preview values match that column's type. It then shows both
 * counts in the table's tooltip. A null result clears the tooltip, and a read failure is only
 * logged.
 */
package t3.utils.export.csvimport;

import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.tables.FieldMappingTable;

/**
 * Tells, for the selected column, how many of the preview values parse as its type.
 */
class MappingSelectionListener extends SelectionAdapter {

    final CsvImportTab tab;
    final FieldMappingTable table;

    MappingSelectionListener(CsvImportTab tab, FieldMappingTable table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        try {
            // The lookup goes by name in fieldNames rather than by row position.
            Pair counts = tab.countTypeMatches(tab.fieldNames.indexOf(table.getRows().get(row)[0]));
            table.setToolTipText(counts == null ? null
                    : counts.getFirst() + " preview values match the type, " + counts.getSecond() + " do not");
        } catch (IOException ex) {
            Logger.warn(ex, "Failed to read the CSV source");
        }
    }
}
