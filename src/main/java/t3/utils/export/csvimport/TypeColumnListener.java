package t3.utils.export.csvimport;

import t3.utils.export.ColumnType;
import t3.utils.tables.FieldColumn;

/**
 * The type a CSV column is imported as, in the mapping table.
 */
class TypeColumnListener implements FieldColumn.TextProvider {

    final CsvImportTab tab;

    TypeColumnListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object[] row) {
        // Column 1 of a mapping row holds the ColumnType, which is shown by its description.
        return ((ColumnType) row[1]).getDescription();
    }
}
