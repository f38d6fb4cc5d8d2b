package t3.utils.export.csvimport;

import t3.utils.tables.FieldColumn;
import t3.utils.tables.FieldMappingTable;

/**
 * Sets the name a CSV column is imported under; a blank name imports it under its own name again.
 */
class OverwriteColumnEditListener implements FieldColumn.Editor {

    final CsvImportTab tab;
    final FieldMappingTable table;

    OverwriteColumnEditListener(CsvImportTab tab, FieldMappingTable table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public String[] getChoices(Object[] row) {
        return null;
    }

    @Override
    public void edited(int rowIndex, Object[] row, String value) {
        // Row layout: 0 header name, 2 import name, 3 overwritten flag. A blank value resets the
        // import name to the header.
        boolean overwritten = !value.isBlank();
        row[2] = overwritten ? value.trim() : row[0];
        row[3] = overwritten;
        tab.renameField(tab.fieldNames.indexOf(row[0]), (String) row[2]);
        // Sends the flags of all rows, in table order.
        tab.setOverwriteFlags(table.getRows().stream().map(r -> (Boolean) r[3]).toArray(Boolean[]::new));
        tab.markDirty();
        tab.loadPreviewRows();
    }
}
