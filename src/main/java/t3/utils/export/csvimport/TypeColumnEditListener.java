/*
 * Offers every column type's description as a choice. On an edit, it stores the chosen type in the
 * row, pushes all rows' types to the tab, marks the tab changed and reloads the preview.
 */
package t3.utils.export.csvimport;

import java.util.Arrays;
import java.util.List;

import t3.utils.export.ColumnType;
import t3.utils.tables.FieldColumn;
import t3.utils.tables.FieldMappingTable;

/**
 * Changes the type a CSV column is imported as, chosen from the column types.
 */
class TypeColumnEditListener implements FieldColumn.Editor {

    final CsvImportTab tab;
    final FieldMappingTable table;

    TypeColumnEditListener(CsvImportTab tab, FieldMappingTable table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public String[] getChoices(Object[] row) {
        return Arrays.stream(ColumnType.values()).map(ColumnType::getDescription).toArray(String[]::new);
    }

    @Override
    public void edited(int rowIndex, Object[] row, String value) {
        // Slot 1 of each row holds the ColumnType; the whole array is rebuilt from the table, so
        // the tab gets the types in row order.
        row[1] = ColumnType.fromDescription(value);
        List<Object[]> rows = table.getRows();
        tab.setColumnTypes(rows.stream().map(r -> (ColumnType) r[1]).toArray(ColumnType[]::new));
        tab.markDirty();
        tab.loadPreviewRows();
    }
}
